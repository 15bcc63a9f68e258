/*
 * Robolectric tests of a single timer screen through its own buttons. They cover the session
 * length chosen from preferences, start, pause and resume, stopping, running out, the what's-next
 * choices, the automatic chaining of sessions, and short and long breaks with their lengths.
 * Preferences are committed before open() builds a new screen. idle() then moves the paused looper
 * clock in 10 ms steps, and the views, the ticker, the vibration total and the posted notification
 * are read afterwards. Recorded sessions are read back through a separate database helper held in
 * db. Ongoing notifications are posted from Timer threads, so awaitNotification waits in real
 * time, and tearDown cancels those timers and restores the default time zone.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimeZone;

// Instrumenting the app's classes makes their System.currentTimeMillis follow the looper clock.
@RunWith(RobolectricTestRunner.class)
public class TimerSessionTest {
    /**
     * Values are written with commit(), so they are stored before the next open() reads them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * The default zone at construction, restored in tearDown because one test switches the JVM
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * A second helper on the screen's context, used only to read back what the screen recorded.
     */
    private MyDatabaseHelper db;
    /**
     * The most recent screen; open() replaces it, and tearDown cancels the timers of this one.
     */
    private Timer_Screen a;

    @Before
    public void setUp() {
        // Unpaused, each redraw moves the clock a frame on and one idle runs a countdown to its end.
        ShadowChoreographer.setPaused(true);
        TestSupport.resetCloud();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (a != null) {
            // The screen's three java.util.Timer objects run on their own threads, which the
            // looper clock does not control, so they are cancelled after each test; a null one is
            // skipped.
            for (Timer t : new Timer[]{a.myTimer, a.sbTimer, a.lbTimer}) {
                if (t != null) t.cancel();
            }
        }
    }

    private void open() {
        // The controller is not kept, so the screen stays resumed until the test ends.
        a = Robolectric.buildActivity(Timer_Screen.class).setup().get();
        db = new MyDatabaseHelper(a);
    }

    // Paused frames come only as the clock moves, and a pending redraw holds the countdown back, so
    // the clock moves in 10 ms steps as on a device.
    private static void idle(long ms) {
        // One 10 ms step per pass, so idle(5_100) makes 510 steps. An ms that is not a multiple of
        // 10 is rounded up to the next step.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String ticker() {
        return ((TickerView) a.findViewById(R.id.tickerView)).getText();
    }

    private void typeTask(String name) {
        ((EditText) a.findViewById(R.id.etSetTaskName)).setText(name);
    }

    private String subtitle() {
        return String.valueOf(a.getSupportActionBar().getSubtitle());
    }

    private Notification notification() {
        // The id the screen posts its single notification under; null when none is posted.
        return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(586891);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String body(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // Ongoing notifications come from java.util.Timer threads after real time.
    private Notification awaitNotification(String title) throws InterruptedException {
        // Polls up to 60 times with a 50 ms real sleep, about 3 s in all, and returns the first
        // notification whose title matches exactly.
        for (int i = 0; i < 60; i++) {
            Notification n = notification();
            if (n != null && title.equals(title(n))) return n;
            Thread.sleep(50);
        }
        fail("no notification " + title);
        return null;
    }

    private long vibrated() {
        // Reads the vibration length the shadow recorded; 0 means no vibration.
        return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private void whatsNext(int button) {
        // The what's-next dialog must be the latest one shown, and the chosen button must close
        // it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
    }

    private void assertStartState(String time) {
        // Only the start button is shown, and the time display holds the full length of the next
        // session.
        assertEquals(View.VISIBLE, vis(R.id.fab));
        assertEquals(View.INVISIBLE, vis(R.id.fabPause));
        assertEquals(View.INVISIBLE, vis(R.id.fabStop));
        assertEquals(View.INVISIBLE, vis(R.id.fabResume));
        assertEquals(time, text(R.id.tvTimerText));
    }

    @Test
    public void sessionLengthComesFromCheckStrOrTheCustomLength() {
        // A preset of 10 minutes shows as minutes and seconds. The custom 5 400 000 ms, which is
        // 90 minutes, is only used once chkbox_cust_sess is on, and then shows with hours.
        prefs.edit().putString("checkStr", "10 Minutes").putInt("Custom_Time", 5_400_000).commit();
        open();
        assertEquals("10:00", text(R.id.tvTimerText));
        assertEquals("10:00", ticker());

        prefs.edit().putBoolean("chkbox_cust_sess", true).commit();
        // A second screen is opened so that the checkbox, committed after the first open, is read
        // at creation.
        open();
        assertEquals("01:30:00", text(R.id.tvTimerText));
        assertEquals("01:30:00", ticker());
    }

    @Test
    public void startRunsTheCountdownAndPostsTheStayFocusedNotification() throws Exception {
        // A counter of 3 makes this session Pomodoro 3 in the subtitle, in the hidden message and
        // in the notification title.
        prefs.edit().putString("checkStr", "5 Minutes").putInt("SessionCounter_Val", 3).commit();
        open();
        click(R.id.fab);
        idle(10_000);
        assertEquals("04:50", text(R.id.tvTimerText));
        assertTrue(ticker(), ticker().startsWith("04:5"));
        assertEquals(View.INVISIBLE, vis(R.id.fab));
        assertEquals(View.VISIBLE, vis(R.id.fabPause));
        assertEquals(View.VISIBLE, vis(R.id.fabStop));
        assertEquals("Pomodoro 3", subtitle());
        assertEquals("Pomodoro 3", text(R.id.tvInvisibleMsg));
        // The ongoing notification is posted from a timer thread, so the test waits for it in real
        // time.
        assertEquals("Less than 5 minutes left", body(awaitNotification("Stay focused! Pomodoro 3")));
    }

    @Test
    public void pauseBlinksAndHoldsTheTimeAndResumeContinuesFromIt() throws Exception {
        prefs.edit().putString("checkStr", "5 Minutes").commit();
        open();
        click(R.id.fab);
        idle(10_000);
        click(R.id.fabPause);
        assertEquals(View.VISIBLE, vis(R.id.fabResume));
        assertEquals(View.VISIBLE, vis(R.id.fabStop));
        assertEquals(View.INVISIBLE, vis(R.id.fabPause));
        TextView time = a.findViewById(R.id.tvTimerText);
        // Two samples 500 ms apart show a different text colour, so the paused time blinks.
        idle(500);
        int color = time.getCurrentTextColor();
        idle(500);
        assertNotEquals(color, time.getCurrentTextColor());
        // 5 s of pause leaves "04:50", so time stops counting while paused.
        idle(5_000);
        assertEquals("04:50", text(R.id.tvTimerText));

        click(R.id.fabResume);
        assertEquals(View.VISIBLE, vis(R.id.fabPause));
        assertEquals(View.INVISIBLE, vis(R.id.fabResume));
        idle(10_000);
        // 10 s after resume the count reaches 4:40. From here it is shown with an hours field, and
        // the normal text colour is back.
        assertEquals("00:04:40", text(R.id.tvTimerText));
        assertEquals(a.getResources().getColor(R.color.timerTextColor), time.getCurrentTextColor());
        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The notification is cancelled by hand and must come back, so the running timer posts it
        // again.
        assertEquals("Less than 5 minutes left", body(awaitNotification("Stay focused! Pomodoro 1")));
    }

    @Test
    public void pausedTimeIsLeftOutOfTheRecordedTime() {
        prefs.edit().putString("checkStr", "5 Minutes").commit();
        open();
        typeTask("Reading");
        click(R.id.fab);
        // The first run counts 150 s, pauses 30 s and runs 30 s more, so 180 000 ms are recorded.
        // The second run counts 150 s and is stopped after 60 s of pause, so 150 000 ms are
        // recorded.
        idle(150_000);
        click(R.id.fabPause);
        idle(30_000);
        click(R.id.fabResume);
        idle(30_000);
        click(R.id.fabStop);
        // Stopped while still paused.
        click(R.id.fab);
        idle(150_000);
        click(R.id.fabPause);
        idle(60_000);
        click(R.id.fabStop);

        Cursor c = db.getSelectedTaskDetails("Reading");
        List<String> completed = new ArrayList<>();
        while (c.moveToNext()) completed.add(c.getString(c.getColumnIndex("CompletedLongValue")));
        c.close();
        Collections.sort(completed);
        // Sorted because the order of the rows is not checked.
        assertEquals(Arrays.asList("150000", "180000"), completed);
    }

    @Test
    public void closingTheScreenEndsItsSession() {
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 120_000).commit();
        ActivityController<Timer_Screen> c = Robolectric.buildActivity(Timer_Screen.class).setup();
        a = c.get();
        db = new MyDatabaseHelper(a);
        typeTask("Write");
        click(R.id.fab);
        idle(1_000);
        // The screen is closed 1 s into a 2-minute session. Idling past its end then shows that
        // nothing was recorded and no notification is left.
        c.pause().stop().destroy();
        idle(121_000);
        assertTrue(db.getRowData("Write").isEmpty());
        assertNull(notification());
    }

    @Test
    public void stopRecordsTheSessionOfANewTaskAndReturnsToTheStartState() {
        // A half-hour zone: the recorded minutes are those of the session, not of a clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The counter of 2 names this run Pomodoro 2, and Color_Val 4 gives the row colour 5.
        prefs.edit().putString("checkStr", "5 Minutes").putInt("SessionCounter_Val", 2).putInt("Color_Val", 4).commit();
        open();
        typeTask("Reading");
        click(R.id.fab);
        // 90 s of a 5-minute session is recorded as 90 000 ms. The display rounds it down to 1
        // minute, and the remaining 3.5 minutes show as "00:03".
        idle(90_000);
        click(R.id.fabStop);

        // The row values for a new task, from index 2 on, are the minutes, the formatted time, a
        // null, the colour and what the merge test shows to be the hours.
        assertEquals(Arrays.asList("01", " 0h 01m", null, "5", "0"), db.getRowData("Reading").subList(2, 7));
        Cursor c = db.getSelectedTaskDetails("Reading");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        // The end time is the planned one, StartTime plus the full 300 000 ms, not the moment of
        // the stop.
        assertEquals(hm.format(a.StartTime) + " - " + hm.format(a.StartTime + 300_000), c.getString(c.getColumnIndex("StartEndTime")));
        assertEquals("Completed  0h 01m of  0h 05m", c.getString(c.getColumnIndex("CompletedFormatted")));
        assertEquals("90000", c.getString(c.getColumnIndex("CompletedLongValue")));
        assertEquals("00:03", c.getString(c.getColumnIndex("Remaining")));
        assertEquals("Pomodoro 2", c.getString(c.getColumnIndex("Session_Number")));
        assertEquals("5", c.getString(c.getColumnIndex("Task_Color_Stat")));
        assertEquals("0", c.getString(c.getColumnIndex("Completed_Status")));
        c.close();
        // The counter and the colour both step by one after a recorded session.
        assertEquals(3, prefs.getInt("SessionCounter_Val", 0));
        assertEquals(5, prefs.getInt("Color_Val", 0));

        assertStartState("05:00");
        assertEquals("", subtitle());
    }

    private void runAndStop(long ms) {
        click(R.id.fab);
        idle(ms);
        click(R.id.fabStop);
    }

    @Test
    public void stopMergesAKnownTaskAndSkipsAnEmptyNameOrAMinuteOrLess() {
        prefs.edit().putString("checkStr", "5 Minutes").putInt("Color_Val", 15).commit();
        open();
        // Nothing is recorded from a run with an empty task name or from one of exactly 60 s, and
        // neither advances the counter.
        runAndStop(120_000);
        typeTask("Write");
        runAndStop(60_000);
        assertTrue(db.getAllTasks(new Date()).isEmpty());
        assertEquals(1, prefs.getInt("SessionCounter_Val", 1));

        // Runs of 61 s and 120 s give 1 and 2 minutes, merged into one row of 3 minutes with two
        // detail rows.
        runAndStop(61_000);
        runAndStop(120_000);
        assertEquals(Arrays.asList("Write"), db.getAllTasks(new Date()));
        assertEquals(Arrays.asList("3", "0h 03m", null, "1"), db.getRowData("Write").subList(2, 6));
        // Color_Val was 15, so the recorded colour and the stored value both become 1.
        assertEquals(1, prefs.getInt("Color_Val", 0));
        assertEquals(3, prefs.getInt("SessionCounter_Val", 0));
        Cursor c = db.getSelectedTaskDetails("Write");
        assertEquals(2, c.getCount());
        c.close();

        // A task that has hours keeps them through later merges.
        db.insertPieData("Study", "50", "1", 3, " 1h 50m");
        typeTask("Study");
        runAndStop(120_000);
        runAndStop(120_000);
        List<String> study = db.getRowData("Study");
        assertEquals(Arrays.asList("54", "1h 54m"), study.subList(2, 4));
        assertEquals("1", study.get(6));
    }

    @Test
    public void aSessionThatRunsOutIsRecordedNotifiedAndAsksWhatsNext() {
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 120_000).commit();
        open();
        typeTask("Write");
        click(R.id.fab);
        // 121 s takes the 120 s session past its end, so it is stored as completed and the
        // finished notification is posted.
        idle(121_000);

        Cursor c = db.getCompletedSessions("Write");
        assertEquals(1, c.getCount());
        c.close();
        Notification n = notification();
        assertTrue(title(n), title(n).startsWith("Completed Pomodoro"));
        assertEquals(a.getString(R.string.sesOver), body(n));
        assertEquals(3, n.actions.length);
        assertEquals("Quit", n.actions[0].title.toString());
        assertEquals("Work", n.actions[1].title.toString());
        assertEquals("Break", n.actions[2].title.toString());
        // A finished session vibrates for 100 ms, and the display falls to "00:00:00".
        assertEquals(100, vibrated());
        assertStartState("00:00:00");

        // Next Session starts Pomodoro 2 at once; 1 s later the 2-minute count shows "00:01:59".
        whatsNext(R.id.btNextSession);
        assertEquals("Pomodoro 2", subtitle());
        assertEquals(View.VISIBLE, vis(R.id.fabPause));
        idle(1_000);
        assertEquals("00:01:59", text(R.id.tvTimerText));
    }

    @Test
    public void whatsNextStartsEitherBreakAndAnEndIsSilentWithPrefOncompleteOff() {
        // With pref_oncomplete off, the end of the 5 s session posts no notification and does not
        // vibrate, but the what's-next dialog still appears.
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 5_000).putBoolean("pref_oncomplete", false)
                .putString("checkStrShortBreak", "10 Minute Break").putString("checkStrLongBreak", "15 Minute Break").commit();
        open();
        click(R.id.fab);
        idle(5_100);
        assertNull(notification());
        assertEquals(0, vibrated());
        whatsNext(R.id.btShortBreak);
        idle(1_000);
        assertEquals("Short Break", subtitle());
        assertEquals("Short Break", text(R.id.tvInvisibleMsg));
        // A 10 Minute Break shows "09:59" after 1 s.
        assertEquals("09:59", text(R.id.tvTimerText));

        // Stopping the break and starting again gives a second 5 s session to end, this time
        // choosing the 15-minute long break.
        click(R.id.fabStop);
        click(R.id.fab);
        idle(5_100);
        whatsNext(R.id.btLongBreak);
        idle(1_000);
        assertEquals("Long Break", subtitle());
        assertEquals("14:59", text(R.id.tvTimerText));
    }

    @Test
    public void superProductiveChainsSessionsThenStartsALongBreak() throws Exception {
        // Super productive with 2 sessions runs two 5 s sessions back to back, then starts the
        // long break by itself.
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 5_000).putBoolean("pref_super_productive", true)
                .putString("pref_number_sessions", "2").putString("checkStrLongBreak", "15 Minute Break").commit();
        open();
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.fab);
        idle(6_000);
        assertEquals("Pomodoro 1", subtitle());
        assertEquals(View.VISIBLE, vis(R.id.fabPause));
        // After 6 s the second session is already 1 s in, and the subtitle still shows Pomodoro 1.
        assertEquals("00:00:04", text(R.id.tvTimerText));
        idle(5_000);
        assertEquals("Long Break", subtitle());
        assertEquals("14:59", text(R.id.tvTimerText));
        // No dialog is shown along the way, so the chain never stops to ask what's next.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        awaitNotification("Enjoy your Long Break");
    }

    @Test
    public void aShortBreakCountsDownPausesAndEndsWithItsNotifications() throws Exception {
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 5_000).putBoolean("pref_oncomplete", false)
                .putString("checkStrShortBreak", "10 Minute Break").commit();
        open();
        click(R.id.fab);
        idle(5_100);
        whatsNext(R.id.btShortBreak);
        // After 30 s the 10-minute break shows "09:30", and the notification gives the full break
        // length.
        idle(30_000);
        assertEquals("09:30", text(R.id.tvTimerText));
        assertEquals("Break over in 10 minutes", body(awaitNotification("Relax, this is your Short Break")));

        click(R.id.fabPause);
        assertEquals(View.VISIBLE, vis(R.id.fabResume));
        // Pausing a break removes its notification, and resuming posts it again.
        assertNull(notification());
        idle(5_000);
        assertEquals("09:30", text(R.id.tvTimerText));
        click(R.id.fabResume);
        awaitNotification("Relax, this is your Short Break");
        idle(10_000);
        assertEquals("09:20", text(R.id.tvTimerText));

        // 560.1 s covers the 9:20 left and ends the break. Even with pref_oncomplete off, the end
        // of a break posts its notification, vibrates and shows the what's-next dialog.
        idle(560_100);
        Notification n = notification();
        assertEquals("Break over", title(n));
        assertEquals(a.getString(R.string.BreakOver), body(n));
        assertEquals(100, vibrated());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertStartState("00:00");
    }

    @Test
    public void customBreakLengthsApplyAndABreakIsNeverRecorded() throws Exception {
        // The two custom break lengths apply only once chkbox_Custom_Break is on: 70 000 ms for
        // the short break and 1 200 000 ms, which is 20 minutes, for the long one.
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 5_000).putBoolean("chkbox_Custom_Break", true)
                .putInt("Custom_Break_Length_Short", 70_000).putInt("Custom_Break_Length_Long", 1_200_000).commit();
        open();
        typeTask("Rest");
        click(R.id.fab);
        idle(5_100);
        whatsNext(R.id.btShortBreak);
        idle(65_000);
        assertEquals("00:05", text(R.id.tvTimerText));
        // A break stopped 65 s into its 70 s stores no row for the task and leaves the counter at
        // 1.
        click(R.id.fabStop);
        assertTrue(db.getRowData("Rest").isEmpty());
        assertEquals(1, prefs.getInt("SessionCounter_Val", 1));
        // After the stop, the display returns to the 5 s session length, not to the break length.
        assertStartState("00:00:05");

        click(R.id.fab);
        idle(5_100);
        whatsNext(R.id.btLongBreak);
        idle(1_000);
        // The 20-minute long break shows "19:59" after 1 s, and its notification names the custom
        // length.
        assertEquals("19:59", text(R.id.tvTimerText));
        assertEquals("Break over in 20 minutes", body(awaitNotification("Enjoy your Long Break")));
    }
}
