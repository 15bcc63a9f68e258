package infinity.vk.com.focus.your.mind;

import java.util.TimerTask;

/**
 * Timer task that calls setRepeatingNotification on PomodroScreen each time it runs.
 */
class PomodroScreen$10 extends TimerTask {
    final PomodroScreen pomodroScreen;

    PomodroScreen$10(PomodroScreen screen) {
        this.pomodroScreen = screen;
    }

    @Override
    public void run() {
        this.pomodroScreen.setRepeatingNotification();
    }
}
