/*
 * Handles a notification action by broadcasting a bare "SHORT_BREAK" intent and cancelling the
 * notification whose id arrived in the "notificationId" extra, or id 0 if the extra is absent.
 */
package infinity.vk.com.focus.your.mind;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortBreak extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int ID = intent.getIntExtra("notificationId", 0);
        context.sendBroadcast(new Intent("SHORT_BREAK"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ID);

    }
}
