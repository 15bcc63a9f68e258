/*
 * Robolectric tests that drive the timer screen from outside its own buttons: notification actions
 * and broadcasts, preference changes made while the screen is open, the overflow bottom sheet and
 * its dialogs when signed out and signed in, the exit and back prompts, and the update sheet shown
 * on a new day. Each test changes shared preferences before or after open(), then advances the
 * paused main looper with idle(). It reads results from the views, the Session_Stats table, the
 * posted notification and the intents the screen starts. Every screen opened is kept in opened so
 * that tearDown can shut each one down.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import infinity.vk.com.focus.your.mind.Adapters.BottomDialogAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.shadows.ShadowToast;

/** The app package is instrumented so that its System.currentTimeMillis follows the test clock. */
@RunWith(RobolectricTestRunner.class)
public class TimerMenuTest {
    /**
     * Id under which the screen's notification is looked up; a later post under the same id
     * replaces the earlier notification, and a cancel leaves none.
     */
    private static final int ID = 586891;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Each controller built by open(), in order. The new-day test removes index 0 itself when it
     * closes that screen early, so tearDown does not close it a second time.
     */
    private final List<ActivityController<Timer_Screen>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The cloud state is reset before the task-name preference is written, so every test
        // starts signed out, with an empty store and with "Write" as the task name.
        TestSupport.resetCloud();
        // Unpaused, each frame of the session's progress animation moves the clock on, up to its end.
        ShadowChoreographer.setPaused(true);
        // The new-day test reads this name back in the task field.
        prefs.edit().putString("pref_task_name", "Write").apply();
    }

    @After
    public void tearDown() {
        for (ActivityController<Timer_Screen> c : opened) {
            // stopTimer runs while the screen is still resumed, before the lifecycle calls tear it
            // down.
            c.get().stopTimer();
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows runs what
     * those steps posted, so the menu and views are ready.
     */
    private Timer_Screen open() {
        ActivityController<Timer_Screen> c = Robolectric.buildActivity(Timer_Screen.class).setup();
        opened.add(c);
        idle(0);
        return c.get();
    }

    /** Work queued behind a layout pass waits for the next frame, so a few frames follow. */
    private static void idle(long ms) {
        // The clock advances by ms first, then by five 20 ms frames. A call such as idle(66_000)
        // therefore moves the clock 66.1 s in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(Timer_Screen a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean running(Timer_Screen a) {
        // Running means the stop button is shown and the start button is hidden; the paused and
        // start states fail this check.
        return a.Stop.getVisibility() == View.VISIBLE && a.fab.getVisibility() == View.INVISIBLE;
    }

    private static String statuses(Timer_Screen a) {
        // Joins the Completed_Status of every stored session into one string, or returns '' when
        // there is none. The tests expect "1" for a session that ran out and "0" for one that was
        // stopped.
        return DatabaseUtils.stringForQuery(a.myDbHelper.getReadableDatabase(),
                "SELECT ifnull(group_concat(Completed_Status), '') FROM Session_Stats", null);
    }

    private static String started(Timer_Screen a) {
        // Pops the next started intent. An explicit intent gives its short class name, such as
        // ".Settings". An implicit one gives its action, a space and its data, which reads "null"
        // when no data is set.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    private static ListView menu(Timer_Screen a) {
        // The click must be handled, which opens the bottom sheet as the latest dialog; the
        // returned list is that sheet's menu.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_open_bottom_sheet));
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    private static void pick(Timer_Screen a, int position) {
        ListView list = menu(a);
        // A real row view is built for the position and clicked, with the position also passed as
        // the row id, just as a tap would report it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
    }

    private static List<String> titles(ListView list) {
        // The titles come from the adapter items, not the drawn rows, so every entry is listed
        // even if it was never laid out.
        BottomDialogAdapter adapter = (BottomDialogAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void notificationActionsReachTheScreen() throws Exception {
        // The 65 s custom session is run past its end by idle(66_000), so it completes and posts
        // its finished notification with three actions.
        prefs.edit().putBoolean("chkbox_cust_sess", true).putInt("Custom_Time", 65_000).apply();
        Timer_Screen a = open();
        a.fab.performClick();
        idle(66_000);
        Notification over = shadowOf(nm).getNotification(ID);
        assertEquals("1", statuses(a));
        assertEquals(3, over.actions.length);

        // Firing the third action starts a short break, closes the what's-next dialog and replaces
        // the finished notification with a new one under the same id.
        over.actions[2].actionIntent.send();
        idle(0);
        assertEquals("Short Break", text(a, R.id.tvInvisibleMsg));
        assertFalse(a.popNext.isShowing());
        assertNotSame(over, shadowOf(nm).getNotification(ID));

        // The second action starts the next work session. Idling 61 s takes it past one minute, so
        // stopping it later still stores a row.
        over.actions[1].actionIntent.send();
        idle(0);
        assertEquals("Pomodoro 2", text(a, R.id.tvInvisibleMsg));
        assertTrue(running(a));
        idle(61_000);

        // The first action stops the running session, stores it as "0" after the earlier "1" and
        // clears the notification. The counter goes from 1 to 2 on the completed session and to 3
        // on the stopped one.
        over.actions[0].actionIntent.send();
        idle(0);
        assertFalse(running(a));
        assertEquals("1,0", statuses(a));
        assertEquals(3, prefs.getInt("SessionCounter_Val", 0));
        assertNull(shadowOf(nm).getNotification(ID));

        // The same receivers, sent directly as broadcasts, start work, start a short break and
        // stop. The work session is numbered 3 from the counter.
        app.sendBroadcast(new Intent(app, StartWorking.class));
        idle(0);
        assertEquals("Pomodoro 3", text(a, R.id.tvInvisibleMsg));
        app.sendBroadcast(new Intent(app, ShortBreak.class));
        idle(0);
        assertEquals("Short Break", text(a, R.id.tvInvisibleMsg));
        assertTrue(running(a));
        app.sendBroadcast(new Intent(app, ButtonReceiver.class));
        idle(0);
        assertFalse(running(a));
    }

    @Test
    public void settingsChangedWhileTheScreenLives() {
        Timer_Screen a = open();
        a.fab.performClick();
        // 61 s of running puts the session over one minute, so the stop caused by the checkStr
        // change is stored as "0". The new 10-minute length shows at once.
        idle(61_000);
        prefs.edit().putString("checkStr", "10 Minutes").apply();
        assertFalse(running(a));
        assertEquals("10:00", text(a, R.id.tvTimerText));
        assertEquals("0", statuses(a));

        // Set before the loop, so that turning on either custom key shows 90 000 ms as "00:01:30".
        prefs.edit().putInt("Custom_Time", 90_000).apply();
        // For each key a session is started and that key is changed, and the session must stop.
        // Custom_Time is already 90 000 ms, so the last pass writes 60 000 ms to make it an actual
        // change. These runs never pass a minute, so they add no rows.
        for (String key : new String[]{"chkbox_cust_sess", "show_cust_dialog", "Custom_Time"}) {
            a.fab.performClick();
            assertTrue(key, running(a));
            if (key.equals("Custom_Time")) {
                prefs.edit().putInt(key, 60_000).apply();
            } else {
                prefs.edit().putBoolean(key, true).apply();
                assertEquals(key, "00:01:30", text(a, R.id.tvTimerText));
            }
            assertFalse(key, running(a));
        }

        // Midnight gives a plain black background and a zero fab tint. CrimRed gives a running
        // animated background and its own stop-button tint.
        prefs.edit().putString("pref_background_visual", "Midnight").apply();
        assertEquals(0xFF000000, ((ColorDrawable) a.constraintLayout.getBackground()).getColor());
        assertEquals(0, a.fab.getBackgroundTintList().getDefaultColor());
        prefs.edit().putString("pref_background_visual", "CrimRed").apply();
        assertTrue(((AnimationDrawable) a.constraintLayout.getBackground()).isRunning());
        assertEquals(0x4D74201F, a.Stop.getBackgroundTintList().getDefaultColor());

        // The keep-screen-on window flag follows the preference both ways while the screen is
        // open.
        prefs.edit().putBoolean("pref_screen_alwayson", false).apply();
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs.edit().putBoolean("pref_screen_alwayson", true).apply();
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With silent mode on and no do-not-disturb policy access, start is refused with a toast
        // and the policy-access settings screen is opened. Once access is granted, start runs and
        // sets the ringer to vibrate.
        prefs.edit().putBoolean("pref_silent", true).apply();
        a.fab.performClick();
        assertFalse(running(a));
        assertEquals(app.getString(R.string.PolicyMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS + " null", started(a));
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        a.fab.performClick();
        assertTrue(running(a));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, a.audioManager.getRingerMode());
    }

    @Test
    public void menuSignedOut() {
        Timer_Screen a = open();
        // Intents started while the screen opened are cleared, so started() sees only those caused
        // by the picks.
        shadowOf(a).clearNextStartedActivities();
        assertEquals(Arrays.asList("Settings", "Support Development", "Rate", "About", "Exit"), titles(menu(a)));
        pick(a, 0);
        assertEquals(".Settings", started(a));
        pick(a, 2);
        assertEquals("android.intent.action.VIEW market://details?id=" + app.getPackageName(), started(a));

        pick(a, 3);
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.cvRate).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=" + app.getPackageName(), started(a));
        about.findViewById(R.id.cvShare).performClick();
        // Share opens a chooser, and the send intent is read from its wrapped extra.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        about.findViewById(R.id.ivDismiss).performClick();
        assertFalse(about.isShowing());

        // menu(a) opens the sheet again, and the sign-in pill bar is found in the sheet's root
        // view rather than in the list.
        menu(a).getRootView().findViewById(R.id.rlSignInPillBar).performClick();
        assertEquals(".LoginScreen", started(a));

        pick(a, 1);
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(support.isShowing());
        RecyclerView rv = support.findViewById(R.id.rvRecycler);
        assertEquals(9, rv.getAdapter().getItemCount());
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Each row is bound straight through the adapter, so all nine notes are read no matter
            // how many rows the dialog laid out.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            notes.add(((TextView) h.itemView.findViewById(R.id.tvItemCategory)).getText().toString());
        }
        assertEquals(Arrays.asList("Does not remove ads", "Does not remove ads", "Removes ads", "Removes ads",
                "Removes ads", "Removes ads", "Removes ads", "Removes ads", "Removes ads"), notes);
        // A tap on the first product ends with the screen finishing and the noSupportPurchases
        // toast.
        rv.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.noSupportPurchases), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSignedIn() {
        // Signing in before open() makes the sheet show the signed-in entries.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        Timer_Screen a = open();
        shadowOf(a).clearNextStartedActivities();
        ListView list = menu(a);
        // Signed in, two entries come first, so Settings moves to position 2. The pill bar shows
        // the account email and opens the statistics tabs.
        assertEquals(Arrays.asList("Previous Tasks", "Statistics", "Settings", "Support Development", "Rate", "About", "Exit"), titles(list));
        assertEquals("ann@example.com", ((TextView) list.getRootView().findViewById(R.id.tvSyncMessage)).getText().toString());
        list.getRootView().findViewById(R.id.rlSignInPillBar).performClick();
        assertEquals(".Statistics_Tabs", started(a));
        pick(a, 1);
        assertEquals(".Statistics_Tabs", started(a));
        pick(a, 2);
        assertEquals(".Settings", started(a));
        // Previous Tasks opens a dialog instead of a screen, and its continue button closes it.
        pick(a, 0);
        Dialog tasks = ShadowDialog.getLatestDialog();
        assertTrue(tasks.isShowing());
        tasks.findViewById(R.id.btContinue).performClick();
        assertFalse(tasks.isShowing());
    }

    @Test
    public void exitAndBackAskWhileASessionIsOn() {
        Timer_Screen a = open();
        a.fab.performClick();
        // The session is run past a minute, so ending it from the prompt stores a row.
        idle(61_000);
        // Position 4 is Exit in the signed-out list. With a session on, Exit asks first, and Stay
        // Focused leaves the session running.
        pick(a, 4);
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btStayFocused).performClick();
        assertFalse(exit.isShowing());
        assertTrue(running(a));

        a.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        shadowOf(a).clearNextStartedActivities();
        // Yes leaves for the home screen and keeps both the session and the screen alive.
        exit.findViewById(R.id.btYes).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(running(a));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // No stops the session, stores it as "0" and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        assertFalse(running(a));
        assertEquals("0", statuses(a));
        assertTrue(a.isFinishing());

        // Without a running session, Exit and back each finish a new screen at once.
        Timer_Screen b = open();
        pick(b, 4);
        assertTrue(b.isFinishing());
        Timer_Screen c = open();
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void opensWithTheUpdateSheetOnANewDayKeepingTheTaskName() {
        // A stored date that is not today makes open() show the update sheet, reset the session
        // counter from 7 to 1 and store today's date.
        prefs.edit().putString("Today_Date", "2000-01-01").putInt("SessionCounter_Val", 7).apply();
        Timer_Screen a = open();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        shadowOf(a).clearNextStartedActivities();
        sheet.findViewById(R.id.btAccept).performClick();
        // Accept opens the store page of another package rather than this app's own.
        assertEquals("android.intent.action.VIEW market://details?id=com.example.newapp", started(a));
        sheet.findViewById(R.id.btDecline).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(1, a.bannerAdContainer.getChildCount());

        // Checked after the sheet is closed: the counter and date were rewritten on open.
        assertEquals(1, prefs.getInt("SessionCounter_Val", 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), prefs.getString("Today_Date", ""));
        assertEquals("Write", text(a, R.id.etSetTaskName));
        ((EditText) a.findViewById(R.id.etSetTaskName)).setText("Read");
        // The first screen is closed with the edited name. The next screen shows "Read", so the
        // name is saved by the time a screen closes.
        opened.remove(0).pause().stop().destroy();
        assertEquals("Read", text(open(), R.id.etSetTaskName));
    }
}
