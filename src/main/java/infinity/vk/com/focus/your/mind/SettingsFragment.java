/*
 * Builds the settings screen from a preference XML resource and wires its click handlers to
 * time-picker dialogs and to email, browser, messaging and store intents. The time dialogs write a
 * millisecond value and a readable string into the default shared preferences.
 * onSharedPreferenceChanged is registered only between onResume and onPause; it reacts to each
 * millisecond key by copying the matching string into a preference summary. onCreatePreferences
 * inflates the tree and attaches listeners, then onActivityCreated loads MyPrefs and the
 * preference fields and sets initial enabled states, summaries and removals, which the change
 * listener depends on.
 */
package infinity.vk.com.focus.your.mind;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own shared-preference listener, so toggling a custom checkbox enables or disables
 * the matching preset list while the screen is shown.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host activity captured in onAttach; used as the context for dialogs, intents, toasts and
     * system services in every handler.
     */
    private Activity myActivity;
    /**
     * Preferences looked up by key in onActivityCreated; they are null until then and are
     * afterwards only enabled, summarised or removed from their category.
     */
    private PreferenceCategory prefCatOnGoingSession, prefCategoryAccount;
    private Preference prefCustomSession, prefCustomShortBreak, prefCustomLongBreak, prefAbout, prefSignOut;
    private ListPreference prefShortBreak, prefLongBreak, prefSession;
    private CheckBoxPreference prefWifi;
    /**
     * Snapshots of the two custom checkboxes, read once in onActivityCreated to set the initial
     * enabled state; later toggles are re-read from MyPrefs in the listener.
     */
    private boolean isCustomSessionEnabled, isCustomBreaksEnabled;
    /**
     * Default shared preferences, the same store the preference XML and the three time dialogs
     * write to.
     */
    private SharedPreferences MyPrefs;
    /**
     * Used only to check do-not-disturb policy access when pref_silent changes, and null-checked
     * before that use.
     */
    private NotificationManager notificationManager;
    /**
     * Obtained at construction; its current user decides whether the sign-out entry is kept, and
     * sign-out is called on it.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Stores rootKey under the base class's root argument key, which PreferenceFragmentCompat
     * reads back and passes to onCreatePreferences to pick the preference subtree to show.
     */
    public static SettingsFragment newInstance(String rootKey) {
        final SettingsFragment fragment = new SettingsFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PREFERENCE_ROOT, rootKey);
        fragment.setArguments(args);
        return fragment;
    }


    /*This Method Shows A Custom Time Dialog For The Session Length*/
    private static void showTimeDialog(final Context context){

        // All three time dialogs reuse the custom_time_picker layout and differ only in titles,
        // picker ranges, defaults and target keys.
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);

        // A transparent window background means only the layout's own background is drawn, not the
        // default dialog frame.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitleView = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvSubTextView = dialog.findViewById(R.id.tvDialogSubject);

        tvTitleView.setText(R.string.cust_title);
        tvSubTextView.setText(R.string.str_session_length_hours_minutes);

        Button btSetTime = dialog.findViewById(R.id.btSetTime);

        final NumberPicker hourpicker = dialog.findViewById(R.id.numberPickerHour);
        final NumberPicker minutePicker = dialog.findViewById(R.id.numberPickerMinute);

        // Hours run 0 to 2 and minutes 0 to 59, defaulting to 1:30, so the longest session that
        // can be picked is 2:59.
        hourpicker.setMaxValue(2);
        hourpicker.setMinValue(0);
        hourpicker.setValue(1);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(30);

        btSetTime.setOnClickListener(_v -> {

            // The editor is taken at click time from the default preferences, the same store
            // MyPrefs reads and listens to.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            int hr = hourpicker.getValue();
            int min = minutePicker.getValue();

           // 0:00 is rejected with a toast, and the dialog stays open for another choice.
           if(hr == 0 && min == 0){
               Toast.makeText(context,R.string.setTimeErrorMessage,Toast.LENGTH_SHORT).show();
            }else {

               // Example: 1 h 30 min gives (3600 + 1800) * 1000 = 5,400,000 ms; the maximum, 2:59,
               // gives 10,740,000, well inside int range.
               int milliSeconds = (hr*3600 + min*60)*1000;
               String timeString = timeConversion(milliSeconds);

                // Both keys go out in one apply, so when the listener is notified for Custom_Time
                // the matching string is already readable and becomes the summary.
                editor.putString("Custom_Time_String",timeString);
                editor.putInt("Custom_Time", milliSeconds);
                editor.apply();
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /*This Method Shows A Custom Time Dialog For Long Break Time*/
    private static void showLongDialog(final Context context){


        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btSetTime = dialog.findViewById(R.id.btSetTime);
        TextView tvTitleView = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvSubTextView = dialog.findViewById(R.id.tvDialogSubject);

        tvTitleView.setText(R.string.LongBreak2Title);
        tvSubTextView.setText(R.string.str_long_break_hours_minutes);

        final NumberPicker hourPicker = dialog.findViewById(R.id.numberPickerHour);
        final NumberPicker minutePicker = dialog.findViewById(R.id.numberPickerMinute);

        // The long break defaults to 0:20 and uses the same 0 to 2 hour and 0 to 59 minute ranges
        // as the session dialog.
        hourPicker.setMaxValue(2);
        hourPicker.setMinValue(0);
        hourPicker.setValue(0);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(20);

        btSetTime.setOnClickListener(_v -> {

            int hr = hourPicker.getValue();
            int min = minutePicker.getValue();

            if(hr == 0 && min == 0){
                Toast.makeText(context,R.string.setTimeErrorMessage,Toast.LENGTH_SHORT).show();
            }else {

                int milliSeconds = (hr*3600 + min*60)*1000;
                String timeString = timeConversion(milliSeconds);

                // Writing Custom_Break_Length_Long triggers onSharedPreferenceChanged, which reads
                // the string saved alongside it for the long-break summary.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt("Custom_Break_Length_Long", milliSeconds);
                editor.putString("Custom_Break_Length_Long_String", timeString);
                editor.apply();

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Turns milliseconds into a two-digit hour and minute label with unit words, dropping seconds.
     * Example: 5,400,000 ms gives toHours 1 and 90 % 60 = 30 minutes, so "01:30" becomes "01 Hour
     * 30 Minutes"; 1,200,000 ms gives "00 Hours 20 Minutes". Only a part equal to "01" takes the
     * singular unit.
     */
    private static String timeConversion(int timeInMillis){

        String timeText = String.format(Locale.getDefault(), "%02d:%02d",

                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) % TimeUnit.HOURS.toMinutes(1));

        String[] parts = timeText.split(":");

        String hr = parts[0];
        String min = parts[1];

        String hourUnit = hr.equals("01") ? " Hour" : " Hours";
        String minuteUnit = min.equals("01") ? " Minute" : " Minutes";

        return hr+ hourUnit +" "+min+ minuteUnit;
    }

    /**
     * Called when a Fragment is attached to its parent Activity.
     */
    @Override
    public void onAttach(final Context context) {
        // Runs before onCreate, so myActivity is set by the time onCreatePreferences builds its
        // listeners.
        super.onAttach(context);
        myActivity = getActivity();
    }

    /*
    This method is called when the Fragment is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed keeps change callbacks from touching the preferences of a
        // paused screen.
        MyPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called to have the Fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called immediately after onCreateView() has returned, but before any saved state has been restored in to the view.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before onResume, where the listener is registered on MyPrefs.
        MyPrefs = PreferenceManager.getDefaultSharedPreferences(myActivity);

        notificationManager = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Defaults to false when a checkbox has never been saved, which leaves the preset lists
        // enabled.
        isCustomBreaksEnabled = MyPrefs.getBoolean("chkbox_Custom_Break", false);
        isCustomSessionEnabled = MyPrefs.getBoolean("chkbox_cust_sess", false);

        prefCatOnGoingSession = findPreference("pref_category_session_in_progress");
        prefCategoryAccount = findPreference("my_account_category_key");
        prefShortBreak = findPreference("checkStrShortBreak");
        prefLongBreak = findPreference("checkStrLongBreak");
        prefSession = findPreference("checkStr");
        prefCustomShortBreak = findPreference("key_custom_short_break");
        prefCustomLongBreak = findPreference("key_custom_long_break");
        prefCustomSession = findPreference("show_cust_dialog");
        prefAbout = findPreference("view_about");
        prefWifi = findPreference("pref_wifi");
        prefSignOut = findPreference("pref_log_out_key");


        // getListView needs the view hierarchy, so the list is styled only when the view exists,
        // ending on the dark blue background colour.
        if (getView() != null) {
            getListView().setVerticalScrollBarEnabled(false);
            getListView().setBackgroundColor(Color.TRANSPARENT);
            getListView().setBackgroundColor(getResources().getColor(R.color.darkBlueBackground));
        }

        // A checked custom-break box disables both preset break lists; onSharedPreferenceChanged
        // reapplies the same rule when the box is toggled.
        if (!isCustomBreaksEnabled) {
            prefShortBreak.setEnabled(true);
            prefLongBreak.setEnabled(true);
        } else {
            prefShortBreak.setEnabled(false);
            prefLongBreak.setEnabled(false);
        }

        if (!isCustomSessionEnabled) prefSession.setEnabled(true);
        else prefSession.setEnabled(false);

        // With no signed-in user, the sign-out entry is removed from the account category.
        if (mAuth.getCurrentUser() == null)
            prefCategoryAccount.removePreference(prefSignOut);

        // Summaries show the stored readable strings, falling back to resource text until a custom
        // value has been saved.
        String strCustTime = MyPrefs.getString("Custom_Time_String", getString(R.string.cust_summary));
        prefCustomSession.setSummary(strCustTime);

        String strCustLongBreak = MyPrefs.getString("Custom_Break_Length_Long_String", getString(R.string.customLongSummary));
        prefCustomLongBreak.setSummary(strCustLongBreak);

        String strCustShortBreak = MyPrefs.getString("Custom_Break_Length_Short_String", getString(R.string.customShortSummary));
        prefCustomShortBreak.setSummary(strCustShortBreak);

        prefAbout.setOnPreferenceClickListener(preference -> {
            showAboutDialog();
            return true;
        });

        // On Android 10 (Q) and later, the wifi option is removed from the in-progress session
        // category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            prefCatOnGoingSession.removePreference(prefWifi);
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {

        // The tree is inflated first; findPreference returns null for keys that pref_main lacks,
        // so each listener is attached only when its preference exists.
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        Preference pref = findPreference(getString(R.string.key_sess_pop));
        if (pref != null) {
            // The lambda reads myActivity at click time, and onAttach has already set it.
            pref.setOnPreferenceClickListener(preference -> {
                showTimeDialog(myActivity);
                return true;
            });
        }

        Preference prefShortBreakTime = findPreference(getString(R.string.key_cust_short_break));
        if (prefShortBreakTime != null){
            prefShortBreakTime.setOnPreferenceClickListener(preference -> {
                showShortDialog(myActivity);
                return true;
            });
        }

        Preference prefCustomBreakLTime = findPreference(getString(R.string.key_cust_long_break));
        if (prefCustomBreakLTime != null) {
            prefCustomBreakLTime.setOnPreferenceClickListener(preference -> {
                showLongDialog(myActivity);
                return true;
            });
        }

        CheckBoxPreference prefShowWeekEnds = findPreference("pref_checkbox_show_weekends");
        if (prefShowWeekEnds != null) {
            prefShowWeekEnds.setOnPreferenceChangeListener((_preference, _newValue) -> {
                // Sets a refreshMainScreen flag in a separate private file, myAppPrefs, not in the
                // default preferences; returning true lets the checkbox store its new value.
                SharedPreferences sharedPref = myActivity.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("refreshMainScreen", true); // Storing boolean - true/false
                editor.apply();
                return true;
            });
        }

        Preference prefSignOut = findPreference("pref_log_out_key");
        if (prefSignOut != null) {
            prefSignOut.setOnPreferenceClickListener(preference -> {
                // Signs the user out and finishes the host activity.
                mAuth.signOut();
                myActivity.finish();
                return true;
            });
        }

        Preference prefLegal = findPreference("pref_legal_key");
        if (prefLegal != null) {
            prefLegal.setOnPreferenceClickListener(preference -> {
                // Opens the policy page in whichever app handles ACTION_VIEW for an https address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                startActivity(browserIntent);
                return true;
            });
        }

        Preference prfBugReport = findPreference("pref_bug_report");
        if (prfBugReport != null) {

            prfBugReport.setOnPreferenceClickListener(preference -> {

                // The body stays empty if this app's own package info cannot be read, and the
                // email is still offered.
                String body = "";

                try {
                    PackageInfo packageInfo = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0);
                    String version = packageInfo.versionName;

                    // Blank lines are left for the user's description, followed by the OS release,
                    // app version name, brand and model.
                    body = "Hey there Sam,"+
                            "\n\nI would like to report the following issue/issues:-\n\n\n\n\n\n\n"+
                            "Device & Build Version - Used For Debugging"+
                            "\nDevice OS: Android("+ Build.VERSION.RELEASE +")"+
                            "\n App Version "+version+
                            "\n Device: "+Build.BRAND +", "+ Build.MODEL;


                }catch (PackageManager.NameNotFoundException e){}

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Focus Productivity Timer");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                myActivity.startActivity(Intent.createChooser(intent, "Send Bug Report"));
                return true;
            });
        }

        Preference prfSuggestions = findPreference("pref_suggestions_report");
        if (prfSuggestions != null) {

            prfSuggestions.setOnPreferenceClickListener(preference -> {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions - Focus Productivity Timer");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey Sam,"+ "\n\nThese are some of my suggestions to help improve\nFocus Productivity Timer - :-\n\n\n\u2022 ");
                myActivity.startActivity(Intent.createChooser(intent, "Send Suggestions"));
                return true;
            });
        }

        Preference prfTelegram = findPreference("pref_telegram_key");
        if (prfTelegram != null) {

            prfTelegram.setOnPreferenceClickListener(preference -> {

                // Targets the first client package if it is installed and the second otherwise; a
                // failed launch in either branch is caught and shown as a toast.
                boolean isTelegramInstalled = isPackageInstalled("org.thunderdog.challegram", myActivity.getPackageManager());

                if (isTelegramInstalled) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_developer"));
                        intent.setPackage("org.thunderdog.challegram");
                        startActivity(intent);

                    } catch (Exception _e) {
                        Toast.makeText(myActivity, "Could Not Launch Telegram X", Toast.LENGTH_LONG).show();
                    }

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_developer"));
                        intent.setPackage("org.telegram.messenger");
                        startActivity(intent);
                    } catch (Exception _e) {
                        Toast.makeText(myActivity, "Telegram app is not installed", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            });
        }

        Preference prefReview = findPreference("pref_review_key");
        if (prefReview != null) {
            prefReview.setOnPreferenceClickListener(preference -> {

                String appPackageName = myActivity.getPackageName();

                try {
                    // The market: scheme opens a store app; if none handles it,
                    // ActivityNotFoundException falls back to the web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (ActivityNotFoundException _ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            });
        }
    }

    /*
    * Shows The About Dialog
    */
    private void showAboutDialog(){

        Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        MaterialCardView cvRate = dialog.findViewById(R.id.cvRate);
        MaterialCardView cvShare = dialog.findViewById(R.id.cvShare);
        ImageView ivDismiss = dialog.findViewById(R.id.ivDismiss);

        // Uses the same store-then-web fallback as the review preference.
        cvRate.setOnClickListener(_v ->{

            String appPackageName = myActivity.getPackageName();
            try {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException _ex) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

            }
        });

        // Shares the recommendation text plus the store web link for this package; any exception
        // is caught and ignored.
        cvShare.setOnClickListener(_v -> {
            try{
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_short_app_name));
                String text = (new StringBuilder().append(getString(R.string.str_app_recommendation)).append("https://play.google.com/store/apps/details?id=").append(myActivity.getPackageName()).append("\n\n").toString());
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.str_share_via)));
            } catch (Exception _ex){}
        });

        // The dismiss icon is the only control in this dialog that closes it.
        ivDismiss.setOnClickListener(_v -> dialog.dismiss());

        dialog.show();

    }

    /**
     * Short-break version of showLongDialog that writes Custom_Break_Length_Short and its string;
     * hours run 0 to 1 and minutes 1 to 59, defaulting to 0:05.
     */
    private void showShortDialog(final Context context) {

        Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btSetTime = dialog.findViewById(R.id.btSetTime);
        TextView tvTitleView = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvSubTextView = dialog.findViewById(R.id.tvDialogSubject);

        tvTitleView.setText(R.string.shortBreakTitle);
        tvSubTextView.setText(R.string.str_short_break_hours_minutes);

        final NumberPicker hourPicker = dialog.findViewById(R.id.numberPickerHour);
        final NumberPicker minutePicker = dialog.findViewById(R.id.numberPickerMinute);

        hourPicker.setMaxValue(1);
        hourPicker.setMinValue(0);
        hourPicker.setValue(0);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(1);
        minutePicker.setValue(5);

        btSetTime.setOnClickListener(_v -> {

            int hr = hourPicker.getValue();
            int min = minutePicker.getValue();

            if(hr == 0 && min == 0){
                Toast.makeText(context,R.string.setTimeErrorMessage,Toast.LENGTH_SHORT).show();
            }else {

                int milliSeconds = (hr*3600 + min*60)*1000;
                String timeString = timeConversion(milliSeconds);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt("Custom_Break_Length_Short", milliSeconds);
                editor.putString("Custom_Break_Length_Short_String", timeString);
                editor.apply();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is mapped to
     * false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // Checkbox toggles re-read the stored value and set the inverse as the preset list's
        // enabled state, matching the setup in onActivityCreated.
        if (key.equals("chkbox_cust_sess")) {

            if (!MyPrefs.getBoolean("chkbox_cust_sess", false))
                prefSession.setEnabled(true);
            else
                prefSession.setEnabled(false);
        }

        if (key.equals("chkbox_Custom_Break")) {

            if (!MyPrefs.getBoolean("chkbox_Custom_Break", false)) {

                prefShortBreak.setEnabled(true);
                prefLongBreak.setEnabled(true);

            } else {

                prefShortBreak.setEnabled(false);
                prefLongBreak.setEnabled(false);
            }
        }

        // Any change to pref_silent on Android 6 (M) and later checks do-not-disturb policy
        // access; without it a toast is shown and the system access settings screen opens.
        if(key.equals("pref_silent") && notificationManager!= null){
            //for api 23
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Toast.makeText(myActivity, R.string.strDNDMsg, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
            }
        }

        // Reacts to the millisecond keys, not the string keys, and reads the string written in the
        // same apply as the new summary for the session, long break or short break.
        if(key.equals("Custom_Time")){
            prefCustomSession.setSummary(MyPrefs.getString("Custom_Time_String", getString(R.string.cust_summary)));
        }

        if(key.equals("Custom_Break_Length_Long")){
            prefCustomLongBreak.setSummary(MyPrefs.getString("Custom_Break_Length_Long_String", getString(R.string.customLongSummary)));
        }

        if(key.equals("Custom_Break_Length_Short")){
            prefCustomShortBreak.setSummary(MyPrefs.getString("Custom_Break_Length_Short_String", getString(R.string.customShortSummary)));
        }

    }
}
