/*
 * Runs the settings screen. The activity styles its window and action bar, then makes
 * MyPreferenceFragment its whole content. The fragment loads the preference XML, enables or
 * disables dependent entries from two checkboxes, and shows the saved session and break lengths as
 * summaries. Clicking one of those entries opens one of the three static picker dialogs. Each
 * dialog saves a millisecond int and a readable string to the default SharedPreferences in one
 * apply. The fragment, registered as a change listener, reacts to the int key by copying the
 * matching string into that entry's summary.
 */
package infinity.vk.com.focus.your.mind;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * PreferenceFragment, addPreferencesFromResource and Resources.getColor(int) are deprecated
 * platform APIs, so their warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bar colouring needs API 21. The translucent-status flag must be cleared and the
        // draws-bar-backgrounds flag set, or setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.statBar));
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.darkBlueBackground));
        }

        // The support action bar can be null when the theme has none. Enabling "home as up" routes
        // the arrow's clicks to onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.action_settings);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xffb71c1c));
        }

        // Replacing android.R.id.content makes the fragment fill the activity. commit() runs
        // asynchronously, so the fragment's views exist only once its own lifecycle reaches
        // onActivityCreated.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    //Custom Time picker
    public static void showTimeDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);
        // A transparent window background leaves only the layout's own drawn background visible.
        if(dialog.getWindow() !=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvDialogHeader = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvDialogHeaderSubject = dialog.findViewById(R.id.tvDialogSubject);
        tvDialogHeader.setText("Custom Session Length");
        tvDialogHeaderSubject.setText("Session Length In Hours and Minutes");

        final Button btSetTime = dialog.findViewById(R.id.btSetTime);

        final NumberPicker numberPickerHour = dialog.findViewById(R.id.numberPickerHour);
        NumberPicker numberPickerMinutes = dialog.findViewById(R.id.numberPickerMinute);

        numberPickerHour.setMaxValue(2);
        numberPickerHour.setMinValue(0);
        numberPickerHour.setValue(1);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setValue(30);

        // The listener reads the pickers at click time, so it saves whatever the user has scrolled
        // to.
        btSetTime.setOnClickListener(v -> {

            SharedPreferences.Editor editor_time = PreferenceManager.getDefaultSharedPreferences(context).edit();

            int setHours = numberPickerHour.getValue();
            int setMinutes = numberPickerMinutes.getValue();

            // A zero total is refused with a toast, and the dialog stays open so the user can pick
            // again.
            if (setHours == 0 && setMinutes == 0)
            {
                Toast.makeText(context, R.string.setTimeErrorMessage, Toast.LENGTH_SHORT).show();
            }
            else{
                // The largest choice, 2 h 59 min, is 7,200,000 + 3,540,000 = 10,740,000 ms, well
                // within int range.
                int setTimeInMilliSecCustom = setHours * 3600000 + setMinutes * 60000;
                String setTimeCustomInfo = timeConversion(setTimeInMilliSecCustom);
                // Both keys go through one editor and one apply(). When the fragment's listener
                // sees "Custom_Time", the string is therefore already stored.
                editor_time.putString("Custom_Time_String",setTimeCustomInfo);
                editor_time.putInt("Custom_Time", setTimeInMilliSecCustom);
                editor_time.apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Short Break Timer
    public static void showShortDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);
        if(dialog.getWindow() !=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Button btSetTime = dialog.findViewById(R.id.btSetTime);

        TextView tvDialogHeader = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvDialogHeaderSubject = dialog.findViewById(R.id.tvDialogSubject);

        tvDialogHeader.setText("Short Break Length");
        tvDialogHeaderSubject.setText("Short Break Length In Hours and Minutes");

        final NumberPicker numberPickerHour = dialog.findViewById(R.id.numberPickerHour);
        NumberPicker numberPickerMinutes = dialog.findViewById(R.id.numberPickerMinute);

        numberPickerHour.setMaxValue(1);
        numberPickerHour.setMinValue(0);
        numberPickerHour.setValue(0);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setMinValue(1);
        numberPickerMinutes.setValue(5);

        btSetTime.setOnClickListener(v -> {

            int setHoursShort = numberPickerHour.getValue();
            int setMinutesShort = numberPickerMinutes.getValue();

            if (setHoursShort == 0 && setMinutesShort == 0)
            {
                Toast.makeText(context, R.string.setTimeErrorMessage, Toast.LENGTH_SHORT).show();
            }
            else{
                int timeInMilliSecCustomShort = setHoursShort * 3600000 + setMinutesShort * 60000;
                String customShortBreakString = timeConversion(timeInMilliSecCustomShort);

                SharedPreferences.Editor editor_timeShort = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor_timeShort.putInt("Custom_Break_Length_Short", timeInMilliSecCustomShort);
                editor_timeShort.putString("Custom_Break_Length_Short_String",customShortBreakString);
                editor_timeShort.apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Long Break Timer dialog
    public static void showLongDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_time_picker);
        if(dialog.getWindow() !=null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Button btSetTime = dialog.findViewById(R.id.btSetTime);

        TextView tvDialogHeader = dialog.findViewById(R.id.tvdialogSubjectHeader);
        TextView tvDialogHeaderSubject = dialog.findViewById(R.id.tvDialogSubject);

        tvDialogHeader.setText("Long Break Length");
        tvDialogHeaderSubject.setText("Long Break Length In Hours and Minutes");

        final NumberPicker numberPickerHour = dialog.findViewById(R.id.numberPickerHour);
        NumberPicker numberPickerMinutes = dialog.findViewById(R.id.numberPickerMinute);

        numberPickerHour.setMaxValue(2);
        numberPickerHour.setMinValue(0);
        numberPickerHour.setValue(0);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setValue(20);

        btSetTime.setOnClickListener(v -> {

            int setHoursLong = numberPickerHour.getValue();
            int setMinutesLong = numberPickerMinutes.getValue();

            if (setHoursLong == 0 && setMinutesLong == 0)
            {
                Toast.makeText(context, R.string.setTimeErrorMessage, Toast.LENGTH_SHORT).show();
            }
            else{
                int timeInMilliSecCustomLong = setHoursLong * 3600000 + setMinutesLong * 60000;
                String customLongBreakString = timeConversion(timeInMilliSecCustomLong);

                SharedPreferences.Editor editor_timeLong = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor_timeLong.putInt("Custom_Break_Length_Long", timeInMilliSecCustomLong);
                editor_timeLong.putString("Custom_Break_Length_Long_String",customLongBreakString);
                editor_timeLong.apply();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    // TimeConversion from milliseconds into hours & minutes
    private static String timeConversion(int millis)
    {
        String timeText = String.format(Locale.getDefault(),"%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                (TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)));

        String[] parts = timeText.split(":");
        String hours = parts[0];
        String minutes = parts[1];
        return hours + (hours.equals("01") ? " Hour" : " Hours") + " " + minutes
                + (minutes.equals("01") ? " Minute" : " Minutes");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button. The item is still passed to super, which
        // supplies the returned result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the preference UI. Its fields are set in onActivityCreated, which runs before
     * onResume, so MyPrefs is non-null when onResume registers the listener. The listener runs
     * only between onResume and onPause.
     */
    public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

        /**
         * These are the same default preferences the static dialogs write to, which is how dialog
         * saves reach onSharedPreferenceChanged.
         */
        SharedPreferences MyPrefs;
        NotificationManager notificationManager;
        Context mContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View view = getView();
            // The preferences must be inflated before any findPreference call below, or those
            // lookups return null.
            addPreferencesFromResource(R.xml.pref_main);

            if (view != null)
            {
                // The list's divider is removed and overscroll effects are turned off so the list
                // blends into the dark background.
                view.setBackgroundColor(getResources().getColor(R.color.darkBlueBackground));
                ListView lv = view.findViewById(android.R.id.list);
                lv.setDivider(null);
                lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            MyPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            MyPrefs.registerOnSharedPreferenceChangeListener(this);
            // Kept so that toggling "pref_silent" can check Do Not Disturb policy access.
            notificationManager = (NotificationManager)getActivity().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The application context outlives the activity and is used only for the toast in the
            // listener.
            mContext = getActivity().getApplicationContext();

            //Custom Time
            if (!MyPrefs.getBoolean("chkbox_cust_sess", false)){
                getPreferenceScreen().findPreference("checkStr").setEnabled(true);
            }else {
                getPreferenceScreen().findPreference("checkStr").setEnabled(false);
            }
            //Custom Break
            if (!MyPrefs.getBoolean("chkbox_Custom_Break", false))
            {
                getPreferenceScreen().findPreference("checkStrShortBreak").setEnabled(true);
                getPreferenceScreen().findPreference("checkStrLongBreak").setEnabled(true);
            }
            else {
                getPreferenceScreen().findPreference("checkStrShortBreak").setEnabled(false);
                getPreferenceScreen().findPreference("checkStrLongBreak").setEnabled(false);
            }

            //Custom Session summary
            String cust_time = MyPrefs.getString("Custom_Time_String", getString(R.string.cust_summary));
            getPreferenceScreen().findPreference("show_cust_dialog").setSummary(cust_time + "");

            //Long Break Summary
            String customLongInfo = MyPrefs.getString("Custom_Break_Length_Long_String", getString(R.string.customLongSummary));
            getPreferenceScreen().findPreference("key_custom_long_break").setSummary(customLongInfo +"");

            //Short Break Summary
            String customShortInfo = MyPrefs.getString("Custom_Break_Length_Short_String", getString(R.string.customShortSummary));
            getPreferenceScreen().findPreference("key_custom_short_break").setSummary(customShortInfo+"");

            //Custom Session Dialog
            findPreference(getString(R.string.key_sess_pop)).setOnPreferenceClickListener(preference -> {

                showTimeDialog(getActivity());

                return true;
            });

            //Short Break Dialog
            findPreference(getString(R.string.key_cust_short_break)).setOnPreferenceClickListener(preference -> {

                showShortDialog(getActivity());

                return true;
            });

            //Long Break Dialog
            findPreference(getString(R.string.key_cust_long_break)).setOnPreferenceClickListener(preference -> {

                showLongDialog(getActivity());

                return true;
            });

            //About Dialog
            findPreference(getString(R.string.strviewAbout)).setOnPreferenceClickListener(preference -> {

                Intent AboutIntent = new Intent(getActivity(), About.class);
                getActivity().startActivity(AboutIntent);

                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            MyPrefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            MyPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            //Disable Custom Session
            if(key.equals("chkbox_cust_sess")) {
                if (!MyPrefs.getBoolean("chkbox_cust_sess", false))
                {
                    getPreferenceScreen().findPreference("checkStr").setEnabled(true);
                }
                else {
                    getPreferenceScreen().findPreference("checkStr").setEnabled(false);
                }
            }

            //Disable Custom Break
            if(key.equals("chkbox_Custom_Break")) {
                if (!MyPrefs.getBoolean("chkbox_Custom_Break", false))
                {
                    getPreferenceScreen().findPreference("checkStrShortBreak").setEnabled(true);
                    getPreferenceScreen().findPreference("checkStrLongBreak").setEnabled(true);
                }
                else {

                    getPreferenceScreen().findPreference("checkStrShortBreak").setEnabled(false);
                    getPreferenceScreen().findPreference("checkStrLongBreak").setEnabled(false);
                }
            }

            //Set DND
            if (key.equals("pref_silent")) {
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!notificationManager.isNotificationPolicyAccessGranted()) {
                            Toast.makeText(mContext, R.string.strDNDMsg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                }
            }

            // It reacts to the int key but reads the string, which was applied in the same batch.
            // "Default Value" shows only if the string is missing.
            if (key.equals("Custom_Time")) {
                String pref_time = MyPrefs.getString("Custom_Time_String", "Default Value");
                getPreferenceScreen().findPreference("show_cust_dialog").setSummary(pref_time+"");
            }

            if(key.equals("Custom_Break_Length_Long"))
            {
                String pref_time_long = MyPrefs.getString("Custom_Break_Length_Long_String", "Default Value");
                getPreferenceScreen().findPreference("key_custom_long_break").setSummary(pref_time_long+"");
            }

            if(key.equals("Custom_Break_Length_Short"))
            {
                String pref_time_short = MyPrefs.getString("Custom_Break_Length_Short_String", "Default Value");
                getPreferenceScreen().findPreference("key_custom_short_break").setSummary(pref_time_short+"");

            }
        }
    }
}
