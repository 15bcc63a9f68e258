/*
 * Handles a notification button: broadcasts a "STOP_TIMER" intent, then cancels the notification
 * whose id came in the "notificationId" extra.
 */
package infinity.vk.com.focus.your.mind;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, so notification 0 is cancelled.
        int notificationId = intent.getIntExtra("notificationId", 0);
        context.sendBroadcast(new Intent("STOP_TIMER"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
