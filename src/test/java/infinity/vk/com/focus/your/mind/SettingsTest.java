/*
 * Exercises the preference screens through Robolectric: the Settings activity's SettingsFragment,
 * the older SettingsActivity built on framework preferences, and the About screen. Each test opens
 * a screen and clicks preferences. It then reads enabled states, summaries, stored values, toasts,
 * the latest dialog, and intents started through the application. Time dialogs are driven by
 * setting two number pickers and pressing Set, and each stored length is kept in milliseconds
 * beside a matching text form.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The address the Telegram preference is expected to open.
     */
    private static final String TG = "https://t.me/example_developer";
    /**
     * Default preferences of the same application the screens write to, so values committed here
     * are what a newly opened screen reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
    private Settings activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        // Runs before each test; the sign-out test relies on starting with no signed-in account.
        TestSupport.resetCloud();
    }

    /**
     * Builds a new activity on each call, so a second call re-reads stored preferences; the
     * fragment is the one placed in the content view.
     */
    private void open() {
        activity = Robolectric.buildActivity(Settings.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private String summary(String key) {
        return pref(key).getSummary().toString();
    }

    private void click(String key) {
        pref(key).performClick();
        // Idling runs the work the click posted, such as showing a dialog or starting an activity,
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Starts are recorded on the application, so this sees starts from the activity and from
        // its dialogs alike; it gives null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent nextChosen() {
        // Share and mail go through a chooser, whose wrapped intent carries the real action.
        return next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Sets the latest dialog's pickers and presses Set. */
    private static Dialog setTime(int hours, int minutes) {
        // Returns the dialog so callers can check whether Set closed it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.numberPickerHour)).setValue(hours);
        ((NumberPicker) d.findViewById(R.id.numberPickerMinute)).setValue(minutes);
        d.findViewById(R.id.btSetTime).performClick();
        return d;
    }

    private static String range(Dialog d, int id) {
        NumberPicker p = d.findViewById(id);
        // Formats a picker as min-max:value, so "0-2:1" means hours from 0 to 2, starting at 1.
        return p.getMinValue() + "-" + p.getMaxValue() + ":" + p.getValue();
    }

    /** Checks the about card's rate and share. */
    private void rateAndShare(IntFunction<View> card) {
        // The IntFunction lets both the About dialog and the About activity supply their
        // findViewById.
        card.apply(R.id.cvRate).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
        card.apply(R.id.cvShare).performClick();
        Intent share = nextChosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.str_app_recommendation) + store + "\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sessionListIsDisabledWhileCustomSessionIsOn() {
        open();
        assertTrue(pref("checkStr").isEnabled());
        click("chkbox_cust_sess");
        assertFalse(pref("checkStr").isEnabled());
        click("chkbox_cust_sess");
        assertTrue(pref("checkStr").isEnabled());

        // Committed before opening, to show that the rule is applied from the stored value when
        // the screen is built, not only on clicks.
        prefs.edit().putBoolean("chkbox_cust_sess", true).commit();
        open();
        assertFalse(pref("checkStr").isEnabled());
    }

    @Test
    public void customSessionDialogStoresTheTimeAndRefusesZero() {
        open();
        assertEquals(app.getString(R.string.cust_summary), summary("show_cust_dialog"));
        click("show_cust_dialog");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("0-2:1", range(d, R.id.numberPickerHour));
        assertEquals("0-59:30", range(d, R.id.numberPickerMinute));

        // Zero hours with zero minutes is refused: a toast appears, the dialog stays open and
        // nothing is stored.
        setTime(0, 0);
        assertEquals(app.getString(R.string.setTimeErrorMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertFalse(prefs.contains("Custom_Time"));

        setTime(1, 30);
        assertFalse(d.isShowing());
        // 1 h 30 min = 90 x 60000 = 5400000 ms; the text uses two-digit numbers, with Hour
        // singular for one.
        assertEquals(5400000, prefs.getInt("Custom_Time", 0));
        assertEquals("01 Hour 30 Minutes", prefs.getString("Custom_Time_String", null));
        assertEquals("01 Hour 30 Minutes", summary("show_cust_dialog"));
    }

    @Test
    public void breakListsFollowCustomBreaksAndBreakDialogsStoreLengths() {
        // Custom breaks turned on before opening disable both break lists, and the stored
        // long-break text becomes that preference's summary.
        prefs.edit().putBoolean("chkbox_Custom_Break", true).putString("Custom_Break_Length_Long_String", "00 Hours 40 Minutes").commit();
        open();
        assertFalse(pref("checkStrShortBreak").isEnabled());
        assertFalse(pref("checkStrLongBreak").isEnabled());
        assertEquals("00 Hours 40 Minutes", summary("key_custom_long_break"));
        click("chkbox_Custom_Break");
        assertTrue(pref("checkStrShortBreak").isEnabled());
        assertTrue(pref("checkStrLongBreak").isEnabled());

        click("key_custom_short_break");
        // Short breaks allow 0 to 1 hours and 1 to 59 minutes, starting at 5, so a zero length
        // cannot be picked there.
        assertEquals("0-1:0", range(ShadowDialog.getLatestDialog(), R.id.numberPickerHour));
        assertEquals("1-59:5", range(ShadowDialog.getLatestDialog(), R.id.numberPickerMinute));
        setTime(1, 1);
        // 61 minutes = 3660000 ms; both units are singular at one.
        assertEquals(3660000, prefs.getInt("Custom_Break_Length_Short", 0));
        assertEquals("01 Hour 01 Minute", prefs.getString("Custom_Break_Length_Short_String", null));
        assertEquals("01 Hour 01 Minute", summary("key_custom_short_break"));

        click("key_custom_long_break");
        assertEquals("0-59:20", range(ShadowDialog.getLatestDialog(), R.id.numberPickerMinute));
        setTime(2, 0);
        // 120 minutes = 7200000 ms; Hours is plural at two, and Minutes is plural at zero.
        assertEquals(7200000, prefs.getInt("Custom_Break_Length_Long", 0));
        assertEquals("02 Hours 00 Minutes", prefs.getString("Custom_Break_Length_Long_String", null));
        assertEquals("02 Hours 00 Minutes", summary("key_custom_long_break"));
    }

    @Test
    public void doNotDisturbWithoutAccessAsksForIt() {
        open();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Without notification policy access, the click toasts and opens the system access
        // settings; with access, nothing is started.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        click("pref_silent");
        assertEquals(app.getString(R.string.strDNDMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next().getAction());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        click("pref_silent");
        assertNull(next());
    }

    @Test
    public void wifiIsGoneOnNewAndroidAndSignOutFollowsTheAccount() {
        open();
        // Under the SDK this test runs on, the Wi-Fi preference is absent, and the sign-out
        // preference appears only while an account is signed in.
        assertNull(pref("pref_wifi"));
        assertNotNull(pref("pref_silent"));
        assertNull(pref("pref_log_out_key"));

        FirebaseAuth.getInstance().signInWithEmailAndPassword("user@mail.example", "secret1");
        // The screen must be reopened after sign-in for the sign-out preference to exist; clicking
        // it signs out and closes the screen.
        open();
        click("pref_log_out_key");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showWeekendsAsksTheMainScreenToRefresh() {
        open();
        click("pref_checkbox_show_weekends");
        assertTrue(prefs.getBoolean("pref_checkbox_show_weekends", false));
        // Besides its own key, the click sets a refresh flag in a separate preferences file.
        assertTrue(app.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE).getBoolean("refreshMainScreen", false));
    }

    @Test
    public void linksMailsAndAboutDialogOpenTheirTargets() {
        open();
        click("pref_legal_key");
        assertEquals(Uri.parse("https://policy.example/privacy"), next().getData());

        click("pref_bug_report");
        // Bug and suggestion reports go through a chooser as rfc822 mail, each with a fixed
        // subject and body.
        Intent mail = nextChosen();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Bug Report - Focus Productivity Timer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey there Sam,\n\nI would like to report"));
        click("pref_suggestions_report");
        mail = nextChosen();
        assertEquals("Suggestions - Focus Productivity Timer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("some of my suggestions"));

        click("pref_review_key");
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());

        click("view_about");
        Dialog about = ShadowDialog.getLatestDialog();
        // The About dialog offers the same rate and share actions as the About activity.
        rateAndShare(about::findViewById);
        about.findViewById(R.id.ivDismiss).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void telegramOpensInTheInstalledAppOrToasts() {
        // With activity checking on, starting an intent that nothing resolves fails, and the
        // screen reports this by toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open();
        click("pref_telegram_key");
        assertEquals("Telegram app is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Each pass registers one more client that resolves the view intent; on the second pass
        // both are installed, and the started intent is expected to name the second.
        for (String pkg : new String[]{"org.telegram.messenger", "org.thunderdog.challegram"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(TG)).setPackage(pkg), ri);
            click("pref_telegram_key");
            Intent open = next();
            assertEquals(pkg, open.getPackage());
            assertEquals(Uri.parse(TG), open.getData());
        }
    }

    @Test
    public void reviewFallsBackToTheWebStoreWithoutAStoreApp() {
        // Only the web store address resolves, so the intent for a store app fails and the screen
        // falls back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo web = new ResolveInfo();
        web.activityInfo = new ActivityInfo();
        web.activityInfo.packageName = "browser.example";
        web.activityInfo.name = "browser.example.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), web);
        open();
        click("pref_review_key");
        assertEquals(Uri.parse(store), next().getData());
    }

    @Test
    public void oldSettingsScreenKeepsTheRulesAndOpensAbout() {
        prefs.edit().putBoolean("chkbox_cust_sess", true).putString("Custom_Time_String", "00 Hours 45 Minutes").commit();
        // The older screen shows an up arrow in its action bar and finishes when home is selected.
        SettingsActivity old = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActionBar bar = old.getSupportActionBar();
        assertEquals(app.getString(R.string.action_settings), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A framework PreferenceFragment, found through the non-support fragment manager.
        android.preference.PreferenceScreen screen = ((PreferenceFragment) old.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        assertFalse(screen.findPreference("checkStr").isEnabled());
        assertTrue(screen.findPreference("checkStrShortBreak").isEnabled());
        assertEquals("00 Hours 45 Minutes", screen.findPreference("show_cust_dialog").getSummary().toString());
        assertEquals(app.getString(R.string.customShortSummary), screen.findPreference("key_custom_short_break").getSummary().toString());
        // Committing straight to preferences, with no click, changes the enabled states on the
        // open screen, so the screen follows changes made outside it.
        prefs.edit().putBoolean("chkbox_cust_sess", false).putBoolean("chkbox_Custom_Break", true).commit();
        assertTrue(screen.findPreference("checkStr").isEnabled());
        assertFalse(screen.findPreference("checkStrShortBreak").isEnabled());
        assertFalse(screen.findPreference("checkStrLongBreak").isEnabled());

        String[] keys = {"show_cust_dialog", "key_custom_short_break", "key_custom_long_break"};
        String[] values = {"Custom_Time", "Custom_Break_Length_Short", "Custom_Break_Length_Long"};
        for (int i = 0; i < 3; i++) {
            android.preference.Preference p = screen.findPreference(keys[i]);
            // Calls each click listener directly rather than clicking the preference.
            p.getOnPreferenceClickListener().onPreferenceClick(p);
            // The zero check is skipped for the short break, whose minute picker starts at 1.
            if (i != 1) {
                assertTrue(setTime(0, 0).isShowing());
                assertEquals(app.getString(R.string.setTimeErrorMessage), ShadowToast.getTextOfLatestToast());
            }
            assertFalse(setTime(1, 1).isShowing());
            // Each key stores 3660000 ms with its "_String" text beside it, and that text becomes
            // the preference's summary.
            assertEquals(3660000, prefs.getInt(values[i], 0));
            assertEquals("01 Hour 01 Minute", prefs.getString(values[i] + "_String", null));
            assertEquals("01 Hour 01 Minute", p.getSummary().toString());
        }

        android.preference.Preference about = screen.findPreference("view_about");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        // From this screen, About opens as its own activity rather than as a dialog.
        assertEquals(About.class.getName(), next().getComponent().getClassName());
        old.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(old.isFinishing());
    }

    @Test
    public void aboutScreenRatesSharesAndCloses() {
        // The About activity runs the same rate and share checks, and dismissing it finishes the
        // activity.
        About about = Robolectric.buildActivity(About.class).setup().get();
        rateAndShare(about::findViewById);
        about.findViewById(R.id.ivDismiss).performClick();
        assertTrue(about.isFinishing());
    }
}
