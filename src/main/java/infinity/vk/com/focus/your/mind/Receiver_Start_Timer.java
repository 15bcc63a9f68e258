package infinity.vk.com.focus.your.mind;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver_Start_Timer extends BroadcastReceiver {

    /**
     * Start the Main timer from the notification's button action.
     * @param context - current context.
     * @param intent - the intent which has all the info.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieve the notification ID from the broadcast intent extras
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Forwards the notification's start action as a "START" broadcast, then removes that
        // notification. The id defaults to 0 when absent.
        context.sendBroadcast(new Intent("START"));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }

    }

}
