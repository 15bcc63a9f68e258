package infinity.vk.com.focus.your.mind;

import java.util.TimerTask;

/**
 * Timer task that calls setRepeatingNotification on Timer_Screen each time it runs.
 */
class RepeatingNotificationTask extends TimerTask {
    final Timer_Screen timerScreen;

    RepeatingNotificationTask(Timer_Screen screen) {
        this.timerScreen = screen;
    }

    @Override
    public void run() {
        this.timerScreen.setRepeatingNotification();
    }
}
