package infinity.vk.com.focus.your.mind;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver_Stop_Timer extends BroadcastReceiver {

    /**
     * Stop timer from the notification's button action.
     * @param context - current context.
     * @param intent - the intent which has all the info.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Relays the stop action as "STOP_TIMER", then cancels the notification. An id of 0 is
        // used when the extra is missing.
        context.sendBroadcast(new Intent("STOP_TIMER"));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }

    }
}
