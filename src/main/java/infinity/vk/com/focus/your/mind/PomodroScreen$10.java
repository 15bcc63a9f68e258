package infinity.vk.com.focus.your.mind;

import java.util.TimerTask;

/**
 * Timer task that calls setRepeatingNotification on Timer_Screen each time it runs.
 */
class PomodroScreen$10 extends TimerTask {
    final Timer_Screen pomodroScreen;

    PomodroScreen$10(Timer_Screen screen) {
        this.pomodroScreen = screen;
    }

    @Override
    public void run() {
        this.pomodroScreen.setRepeatingNotification();
    }
}
