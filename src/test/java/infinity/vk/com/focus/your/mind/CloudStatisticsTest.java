/*
 * Exercises the cloud-backed features after TestSupport.resetCloud() runs before each test. It
 * covers sign-in through LoginScreen and the resulting menu, sessions saved from Timer_Screen into
 * the Tasks, UniqueTasks and Statistics collections, the previous-tasks picker, both statistics
 * tabs, and signing out from Settings. The main looper is driven by hand, so every step that posts
 * work or waits on a listener is followed by an idle call before its results are read.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import infinity.vk.com.focus.your.mind.Models.Model_Bottom_Main_Menu;
import infinity.vk.com.focus.your.mind.Models.Model_Tasks;

// Instrumented, the app's System.currentTimeMillis follows the looper clock.
@RunWith(RobolectricTestRunner.class)
public class CloudStatisticsTest {
    /**
     * The signed-in menu is expected to show this address, and the text before its @ as the name.
     */
    private static final String EMAIL = "ada@example.com";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts signed out with the collections it reads
        // empty.
        TestSupport.resetCloud();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn() {
        // The returned task is not waited on; later steps read the signed-in user or save as that
        // user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret");
    }

    private static SharedPreferences prefs() {
        // The default shared preferences, where the tests set checkStr and read TASKS_KEY and
        // TASKS_TIME_KEY.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<DocumentSnapshot> docs(String collection) {
        List<DocumentSnapshot> docs = new ArrayList<>();
        // getResult() is read straight away, so the query must already be complete when this runs;
        // the assertions index into the list in the order the query returns.
        FirebaseFirestore.getInstance().collection(collection).get().getResult().forEach(docs::add);
        return docs;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for rows already on screen after an idle.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A session saved as Timer_Screen saves it; color is the task's colorID, its palette index. */
    private static void save(String title, long millis, int color) {
        new MyFirebaseHelper(RuntimeEnvironment.getApplication()).saveSessionInformationToFireStore(
                title, 0, 0, millis, 0, "Pomodoro 1", color, " 0h 25m", 0, millis);
        // Lets the save's queued callbacks run before the next save or assertion.
        idle();
    }

    private static ActivityController<Timer_Screen> timer() {
        // setup() takes the screen through create, start, post-create, resume and visible, and the
        // controller is returned so a test can later pause, stop, restart or destroy it.
        return Robolectric.buildActivity(Timer_Screen.class).setup();
    }

    private static void session(Timer_Screen t, String task, Duration length, boolean stop) {
        // Unpaused, each redraw moves the clock a frame on and runs the countdown to its end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        ((TextView) t.findViewById(R.id.etSetTaskName)).setText(task);
        // fab starts a session named by the text just typed; idleFor then moves the looper clock
        // by length, so 61 seconds lands just past the one-minute minimum.
        t.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(length);
        // Without a stop the session has to reach its own end, as when 5 minutes 1 second runs
        // against a 5-minute checkStr.
        if (stop) {
            t.findViewById(R.id.fabStop).performClick();
        }
        // Past the next frame, whose redraw barrier holds the Firestore listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ListView menu(Timer_Screen t) {
        // Opens the bottom sheet through its options item; the idle lets the dialog show before
        // its list is read.
        shadowOf(t).clickMenuItem(R.id.action_open_bottom_sheet);
        idle();
        return t.bsDialog.findViewById(R.id.list);
    }

    private static String item(ListView menu, int position) {
        return ((Model_Bottom_Main_Menu) menu.getItemAtPosition(position)).getTitle();
    }

    private static void pick(ListView menu, int position) {
        // The ListView position and id are both passed as the index, and the child at that index
        // acts as the clicked row, which holds only while every entry is on screen.
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    private static View page(ActivityController<Statistics_Tabs> c, int position) {
        // FragmentStateAdapter tags each page's fragment with "f" and its item id, and the item id
        // equals the position while getItemId is not overridden.
        return c.get().getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static String started(Activity a) {
        // Takes the oldest recorded intent that has not yet been read; if the activity started
        // nothing new, this throws on the null intent.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signingInThroughLoginScreenShowsTheSignedInMenuWithNameAndEmail() {
        ActivityController<Timer_Screen> c = timer();
        Timer_Screen t = c.get();
        // Signed out, the sheet lists 5 entries; after sign-in it lists 7, starting with previous
        // tasks and statistics.
        assertEquals(5, menu(t).getCount());
        t.bsDialog.findViewById(R.id.rlSignInPillBar).performClick();
        assertEquals(LoginScreen.class.getName(), started(t));
        // Pausing and stopping the timer screen stands in for it going to the background while
        // LoginScreen is in front.
        c.pause().stop();

        LoginScreen l = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((TextView) l.findViewById(R.id.etEmail)).setText(EMAIL);
        // With only the email typed, the empty-field check fires before any request, so no user
        // exists and the screen stays open.
        l.findViewById(R.id.btSignIn).performClick();
        idle();
        assertEquals(l.getString(R.string.msgEmptyCredentials), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(l.isFinishing());
        ((TextView) l.findViewById(R.id.etPassword)).setText("secret");
        l.findViewById(R.id.btSignIn).performClick();
        idle();
        assertTrue(l.isFinishing());

        // Restarting and resuming the timer screen makes it rebuild the menu for the user who is
        // now signed in.
        c.restart().resume();
        ListView menu = menu(t);
        assertEquals(7, menu.getCount());
        assertEquals(t.getString(R.string.bDialogPreviousTasks), item(menu, 0));
        assertEquals(t.getString(R.string.str_statistics), item(menu, 1));
        assertEquals("ada", text(t.bsDialog.getWindow().getDecorView(), R.id.tvSyncTitle));
        assertEquals(EMAIL, text(t.bsDialog.getWindow().getDecorView(), R.id.tvSyncMessage));
        assertEquals(View.VISIBLE, t.bsDialog.findViewById(R.id.profile_image).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void stoppedAndFinishedSessionsAreSavedPerSessionPerTaskAndInTheUsersStatistics() {
        signIn();
        // Sets the session length to five minutes, so the second session, run 5 minutes 1 second
        // without a stop, ends on its own and is the only one with completedStatus 1.
        prefs().edit().putString("checkStr", "5 Minutes").commit();
        ActivityController<Timer_Screen> c = timer();
        session(c.get(), "Write", Duration.ofSeconds(61), true);
        session(c.get(), "Write", Duration.ofMinutes(5).plusSeconds(1), false);
        session(c.get(), "Read", Duration.ofMinutes(2), true);
        c.pause().stop().destroy();

        List<DocumentSnapshot> tasks = docs("Tasks");
        assertEquals(3, tasks.size());
        // Each Tasks document holds one session: 61 s stopped, 300 s capped at the set length even
        // though 301 s passed, and 120 s stopped.
        long[] completed = {61_000, 300_000, 120_000};
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2 ? "Write" : "Read", tasks.get(i).getString("taskTitle"));
            assertEquals(completed[i], (long) tasks.get(i).getLong("completed"));
            assertEquals(i == 1 ? 1 : 0, (long) tasks.get(i).getLong("completedStatus"));
        }
        List<DocumentSnapshot> unique = docs("UniqueTasks");
        assertEquals(2, unique.size());
        // UniqueTasks sums the sessions by title: Write is 61,000 + 300,000 = 361,000 ms and Read
        // is 120,000 ms.
        assertEquals(361_000, (long) unique.get(0).getLong("totalTimeWorked"));
        assertEquals(120_000, (long) unique.get(1).getLong("totalTimeWorked"));
        List<DocumentSnapshot> statistics = docs("Statistics");
        assertEquals(1, statistics.size());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), statistics.get(0).getString("userID"));
        // The user's single Statistics document totals 361,000 + 120,000 = 481,000 ms.
        assertEquals(481_000, (long) statistics.get(0).getLong("totalTimeWorked"));
        assertEquals(2, (long) statistics.get(0).getLong("numberOfSessions"));
        assertEquals("2", prefs().getString("TASKS_KEY", null));
        // 481,000 ms formats as "0h 8m", because 481,000 / 60,000 = 8 with the remaining seconds
        // dropped.
        assertEquals("0h 8m", prefs().getString("TASKS_TIME_KEY", null));
    }

    @Test
    public void noSessionIsSavedSignedOutUnderAMinuteOrWithoutATaskName() {
        ActivityController<Timer_Screen> c = timer();
        // Signed out, a 61-second session is not saved even though it is long enough.
        session(c.get(), "Write", Duration.ofSeconds(61), true);
        signIn();
        // Signed in, a 59-second session falls just under the one-minute minimum.
        session(c.get(), "Write", Duration.ofSeconds(59), true);
        // Signed in and long enough, but the task name is empty.
        session(c.get(), "", Duration.ofSeconds(61), true);
        c.pause().stop().destroy();
        // None of the three sessions above may create a document in any of the three collections.
        for (String collection : new String[]{"Tasks", "UniqueTasks", "Statistics"}) {
            assertEquals(collection, 0, docs(collection).size());
        }
    }

    @Test
    public void previousTasksListsTheLastTenTitlesNewestFirstAndATapFillsTheTaskName() {
        signIn();
        // Eleven one-minute saves, Task 0 to Task 10, so a ten-item limit leaves Task 0 out.
        for (int i = 0; i <= 10; i++) {
            save("Task " + i, 60_000, 0);
        }
        ActivityController<Timer_Screen> c = timer();
        Timer_Screen t = c.get();
        pick(menu(t), 0);
        Dialog select = ShadowDialog.getLatestDialog();
        RecyclerView titles = select.findViewById(R.id.rvTasks);
        FirestoreRecyclerAdapter<Model_Tasks, ?> adapter = (FirestoreRecyclerAdapter<Model_Tasks, ?>) titles.getAdapter();
        assertEquals(10, adapter.getItemCount());
        for (int i = 0; i < 10; i++) {
            // Newest first: item 0 is Task 10 and item 9 is Task 1.
            assertEquals("Task " + (10 - i), adapter.getItem(i).getTaskTitle());
        }
        // Row 1 is Task 9; tapping it fills etSetTaskName and dismisses the picker.
        row(titles, 1).performClick();
        assertEquals("Task 9", text(t.getWindow().getDecorView(), R.id.etSetTaskName));
        assertFalse(select.isShowing());

        pick(menu(t), 0);
        Dialog again = ShadowDialog.getLatestDialog();
        // The continue button closes the picker without choosing a task.
        again.findViewById(R.id.btContinue).performClick();
        assertFalse(again.isShowing());
        c.pause().stop().destroy();
    }

    @Test
    public void chartsTabShowsASlicePerTaskInItsColourAndHighlightsTheTappedLegendRow() {
        signIn();
        // colorID 2 and colorID 5 select "#6a3ab2" and "#3C8D2F" from the shared palette, and both
        // the slices and the legend swatch must show them.
        save("Write", 3_600_000, 2);
        save("Read", 1_800_000, 5);
        ActivityController<Statistics_Tabs> c = Robolectric.buildActivity(Statistics_Tabs.class).setup();
        idle();
        View charts = page(c, 0);
        PieChart pie = charts.findViewById(R.id.pcPieStats);
        PieDataSet slices = pie.getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        assertEquals(3_600_000f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(1_800_000f, slices.getEntryForIndex(1).getValue(), 0f);
        assertEquals(List.of(Color.parseColor("#6a3ab2"), Color.parseColor("#3C8D2F")), slices.getColors());
        // Two tasks totalling 3,600,000 + 1,800,000 = 5,400,000 ms.
        assertEquals("2", text(charts, R.id.tvTotalTasksHere));
        assertEquals("1h 30m", text(charts, R.id.tvTotalTimeTasksHere));

        RecyclerView legend = charts.findViewById(R.id.rvLegend);
        // The legend puts Read first while the pie puts Write first, so a tapped row's position
        // differs from its slice index.
        View read = row(legend, 0), write = row(legend, 1);
        assertEquals("Read", text(read, R.id.tvFireTaskTitle));
        assertEquals("0h 30m", text(read, R.id.tvHours));
        assertEquals(Color.parseColor("#3C8D2F"), ((ColorDrawable) read.findViewById(R.id.vLegendColor).getBackground()).getColor());
        int pink = Color.parseColor("#f98da5");
        read.performClick();
        // Tapping Read highlights slice 1 and turns that row's text pink.
        assertEquals(1f, pie.getHighlighted()[0].getX(), 0f);
        assertEquals(pink, ((TextView) read.findViewById(R.id.tvFireTaskTitle)).getCurrentTextColor());
        write.performClick();
        assertEquals(0f, pie.getHighlighted()[0].getX(), 0f);
        assertEquals(pink, ((TextView) write.findViewById(R.id.tvHours)).getCurrentTextColor());
        // Tapping Write moves the highlight to slice 0 and gives Read's title back the secondary
        // text colour, so only one row is highlighted at a time.
        assertEquals(c.get().getColor(android.R.color.secondary_text_dark),
                ((TextView) read.findViewById(R.id.tvFireTaskTitle)).getCurrentTextColor());

        // A save made while the screen is open reaches both the pie and the legend through their
        // live listeners, without a reload.
        save("Code", 600_000, 7);
        assertEquals(3, pie.getData().getDataSet().getEntryCount());
        assertEquals(3, legend.getAdapter().getItemCount());
        c.pause().stop().destroy();
    }

    @Test
    public void tasksTabListsTasksWithTotalsOpensTheirSessionsAndASwipeDeletesATask() {
        signIn();
        // The two Write sessions total 87,600,000 + 1,200,000 = 88,800,000 ms, shown as "24h 40m";
        // adding Read's 1,800,000 gives 90,600,000 ms, which is 25 h and 1510 % 60 = 10 m.
        save("Write", 87_600_000, 1);
        save("Write", 1_200_000, 1);
        save("Read", 1_800_000, 2);
        ActivityController<Statistics_Tabs> c = Robolectric.buildActivity(Statistics_Tabs.class).setup();
        ((TabLayout) c.get().findViewById(R.id.tlStatistics)).getTabAt(1).view.performClick();
        // Lets the tasks page, created when its tab is selected, attach and receive its first
        // query results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tasks = page(c, 1);
        RecyclerView list = tasks.findViewById(R.id.rvRecycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Read", text(row(list, 0), R.id.tvFireTaskTitle));
        assertEquals("Write", text(row(list, 1), R.id.tvFireTaskTitle));
        assertEquals("24h 40m", text(row(list, 1), R.id.tvHours));
        assertEquals("2", text(tasks, R.id.tvTotalTasksHere));
        assertEquals("25h 10m", text(tasks, R.id.tvTotalTimeTasksHere));
        assertEquals("25h 10m", prefs().getString("TASKS_TIME_KEY", null));

        // Tapping the Write row opens a popup listing its two session documents and their combined
        // time.
        row(list, 1).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Write", text(popup.getWindow().getDecorView(), R.id.tvTaskPopupTitle));
        FirestoreRecyclerAdapter<?, ?> sessions = (FirestoreRecyclerAdapter<?, ?>) ((RecyclerView) popup.findViewById(R.id.rvPopupTasks)).getAdapter();
        assertEquals(2, sessions.getItemCount());
        assertEquals("2", text(popup.getWindow().getDecorView(), R.id.tvTotalTasksHere));
        assertEquals("24h 40m", text(popup.getWindow().getDecorView(), R.id.tvTotalTimeTasksHere));
        popup.dismiss();
        // Opening the next popup stops the last one's listener.
        row(list, 0).performClick();
        idle();
        // Checks the adapter of the first popup, after the Read popup has replaced it.
        assertFalse(sessions.getSnapshots().isListening(sessions));
        ShadowDialog.getLatestDialog().dismiss();

        View read = row(list, 0);
        // A drag at the row's vertical centre from x = 5 to the width minus 10, in ten moves 20 ms
        // apart and then a release at 220 ms, counts as a full swipe.
        float y = read.getY() + read.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, MotionEvent.ACTION_MOVE, (list.getWidth() - 10) * i / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 220, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The swipe deletes Read's UniqueTasks document and its one session in Tasks, leaving the
        // two Write sessions, so the totals drop to Write's alone.
        assertEquals(1, docs("UniqueTasks").size());
        assertEquals(2, docs("Tasks").size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", text(tasks, R.id.tvTotalTasksHere));
        assertEquals("24h 40m", text(tasks, R.id.tvTotalTimeTasksHere));
        c.pause().stop().destroy();
    }

    @Test
    public void signedOutTheStatisticsScreenClosesItselfAndSigningOutInSettingsRestoresTheMenu() {
        // With nobody signed in, the statistics screen is already finishing when setup returns.
        assertTrue(Robolectric.buildActivity(Statistics_Tabs.class).setup().get().isFinishing());

        signIn();
        ActivityController<Timer_Screen> c = timer();
        Timer_Screen t = c.get();
        // Signed in, menu entry 2 opens Settings.
        pick(menu(t), 2);
        assertEquals(Settings.class.getName(), started(t));
        c.pause().stop();
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        ((SettingsFragment) s.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_log_out_key").performClick();
        // The log-out preference signs the user out and finishes Settings.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(s.isFinishing());

        c.restart().resume();
        ListView menu = menu(t);
        // Back on the timer screen, the sheet returns to its 5 signed-out entries, with settings
        // first and the default image shown.
        assertEquals(5, menu.getCount());
        assertEquals(t.getString(R.string.bDialogSettings), item(menu, 0));
        assertEquals(View.VISIBLE, t.bsDialog.findViewById(R.id.default_image).getVisibility());
        t.bsDialog.findViewById(R.id.rlSignInPillBar).performClick();
        assertEquals(LoginScreen.class.getName(), started(t));
        c.pause().stop().destroy();
    }
}
