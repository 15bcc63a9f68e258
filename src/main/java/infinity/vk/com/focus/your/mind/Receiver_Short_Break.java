package infinity.vk.com.focus.your.mind;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver_Short_Break extends BroadcastReceiver {

    /**
     * Start the short break timer. 
     * @param context - current context.
     * @param intent - the intent which has all the info.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieve the notification ID from the broadcast intent extras
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Tells the app's registered receiver to start the short break. The notification is then
        // removed; the id defaults to 0 when the extra is missing.
        context.sendBroadcast(new Intent("SHORT_BREAK"));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
