/*
 * Runs a Pomodoro-style work timer screen: one Android CountDownTimer at a time counts down a work
 * session or a break, while a ValueAnimator moves the progress bar over the same duration.
 * Pausing, resuming and stopping share the fields TimeLimit, PausedTime, StartTime, EndTime and
 * TimeL, and several methods read the visibility of the Pause, Resume and Stop buttons and the
 * text of tvMessage as the current state, so button changes must come after the calls that read
 * them. A stopped or finished work session with a task name and over one minute elapsed is written
 * through MyDatabaseHelper and, for a signed-in user, through MyFirebaseHelper. Background
 * java.util.Timer tasks refresh a single ongoing notification, and the activity also listens for
 * STOP_TIMER, START and SHORT_BREAK broadcasts. Preference edits, including this class's own
 * writes, arrive in onSharedPreferenceChanged, which resets the timer for the keys it handles.
 */
package infinity.vk.com.focus.your.mind;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import de.hdodenhof.circleimageview.CircleImageView;

import infinity.vk.com.focus.your.mind.Adapters.BottomDialogAdapter;
import infinity.vk.com.focus.your.mind.Adapters.Purchase_Item_RecyclerAdapter;
import infinity.vk.com.focus.your.mind.Models.Model_Bottom_Main_Menu;
import infinity.vk.com.focus.your.mind.Models.Model_Purchase_Items;
import infinity.vk.com.focus.your.mind.Unity.UnityAdsManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Timer_Screen extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Fraction of the last progress animation already run, captured by StopAnimation just before
     * it cancels the animator; remainingFraction holds 1 minus this value.
     */
    float elapsedFraction;
    SharedPreferences MyPrefs;
    LinearLayout bannerAdContainer;
    boolean AlwaysOnStatus;
    /**
     * One id is shared by every notification this screen posts, so each notify replaces the
     * previous notification and a single cancel clears whichever one is showing.
     */
    int NOTIFICATION_ID = 586891;
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    NotificationManager manager;
    /**
     * The single active countdown, for work or for a break. startTimer and BreakTimer replace it,
     * and the start paths cancel the old one first so two countdowns never write to the same
     * display.
     */
    CountDownTimer timer;
    MyDatabaseHelper myDbHelper;
    MyFirebaseHelper myFirebaseHelper;
    /**
     * Repeating notification refreshers: myTimer for work sessions, sbTimer and lbTimer for short
     * and long breaks. Their tasks run on each Timer's own background thread, not on the main
     * thread.
     */
    Timer lbTimer, sbTimer, myTimer;
    BottomSheetDialog bsDialog;
    BottomSheetDialog bsdUpdate;
    FloatingActionButton fab, Pause, Stop, Resume;
    /**
     * One notification channel per kind of notification: session over, break over, ongoing break
     * and ongoing work.
     */
    String CHANNEL_ID = "Focus_Channel_One";
    String CHANNEL_ID2 = "Focus_Channel_Two";
    String CHANNEL_ID3 = "Focus_Channel_Three";
    String CHANNEL_ID4 = "Focus_Channel_Four";
    /**
     * Wall-clock start and end of the current work run, in ms. StartTime is set only when a run
     * starts from a label; a resume moves EndTime on by the pause.
     */
    long StartTime = 0;
    long EndTime = 0;
    /**
     * Length in ms of the countdown about to be built. startTimer, BreakTimer and the Custom case
     * of checkTimeText write it; on resume it is set from PausedTime.
     */
    long TimeLimit = 0;
    /**
     * Full length of the last work session started from a label. Breaks and resumes leave it
     * unchanged. SessionStopped uses it for the elapsed time and the session label.
     */
    long TimeL = 0;
    /**
     * Milliseconds left at the most recent tick of either countdown. Every onTick writes it, so
     * after a pause it holds the time to resume from, and SessionStopped reads it while paused.
     */
    long PausedTime = 0;
    /**
     * SessionCounter counts the work sessions auto-started in Super Productive mode since the last
     * long break; it goes back to 0 when a long break starts.
     */
    int CurrentColor, SessionCounter = 0;
    /**
     * newSessCounter is the day's Pomodoro number, loaded from the SessionCounter_Val preference
     * and incremented in SessionStopped each time a session record is stored.
     */
    int TaskColor, newSessCounter;
    TextView TimeText, SessCount, tvMessage;
    EditText taskName;
    /**
     * Read by BreakTimer only when custom break lengths are on, to choose between the short and
     * long custom length. Callers set it, together with longBreak, before starting a break.
     */
    boolean shortBreak = false;
    ObjectAnimator textColorAnim;
    Vibrator vibrator;
    Uri soundUri;
    long AnimationDuration;
    float remainingFraction;
    AudioManager audioManager;
    /**
     * Shared by checkTimeText and the work countdown's onTick; the break countdown formats into
     * its own local of the same name.
     */
    String formattedTimeText;
    Typeface Thin;
    ProgressBar progressBar;
    TickerView tickerView;
    ConstraintLayout constraintLayout;
    /**
     * Progress bar animator. Each startAnimation call replaces it, and callers cancel the old one
     * first so two animators never drive the bar at once.
     */
    ValueAnimator animator;
    private Dialog dialogPurchases;

    /**
     * Gates the purchase list's item clicks: while it is false, a click finishes the activity and
     * shows a toast.
     */
    boolean isOneTimePurchaseSupported;
    Purchase_Item_RecyclerAdapter mAdapter;
    RecyclerView rvPurchaseItems;
    List<Model_Purchase_Items> purchaseItemsList;
    int currentPurchasePositionItem;

    ConsentForm form;
    boolean longBreak = false;
    String tName;
    CharSequence name = "Focus_Channel";
    String Description = "Focus Productivity Channel";
    ListView listView;
    String displayName, personEmail, personPhoto;
    /**
     * Rows of the bottom sheet menu, rebuilt by setUpMenuList; their positions are the indexes the
     * click handlers in showBottomSheetDialogFragment switch on.
     */
    ArrayList<Model_Bottom_Main_Menu> dataModels;
    private BottomDialogAdapter adapter;
    /**
     * notificationText, BreakOverIn and BreakLengthText are rebuilt on the notification Timer
     * threads on each refresh; the others are set when a work countdown starts or a session is
     * recorded.
     */
    String notificationText, SessionLength, ElapsedMins, ElapsedHours, DisplayTime, BreakOverIn, BreakLengthText, messageText;
    /**
     * The what's-next dialog, created anew by dialogWhatsNext each time a countdown finishes. The
     * START and SHORT_BREAK receivers call isShowing on it.
     */
    Dialog popNext;
    /**
     * Loaded from the GOOD_USER_KEY preference in initialize and passed to RequestAd; true skips
     * the banner.
     */
    boolean isPremium = false;


    /**
     * Caches the signed-in user's display name, email and photo URL for the bottom sheet header.
     * With no user signed in, the fields keep whatever they held before.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if (currentUser != null) {
            displayName = currentUser.getDisplayName();
            personEmail = currentUser.getEmail();
            if (currentUser.getPhotoUrl() != null) {
                personPhoto = currentUser.getPhotoUrl().toString();
            } else {
                personPhoto = null;
            }
        }
    }

    /**
     * Builds the full-screen timer screen. initialize must run before the preference reads below,
     * because it assigns MyPrefs, the views and the buttons they use.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_timer);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        UnityAdsManager.initializeAds(this); //Initialize Unity Ads

        //hide the navigation bar
        hideNavigationBar();
        // Registers the listener that hides the system bars again whenever they come back.
        resetFullScreen();
        initialize();


        //Check For Settings Status, Always On, Task Name, Session Counter, Current Date
        AlwaysOnStatus = MyPrefs.getBoolean("pref_screen_alwayson", true);
        String checkStr = MyPrefs.getString("checkStr", "25 Minutes");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        // With no stored date the default is today's date, so the first run takes the same-day
        // branch below.
        String savedDate = MyPrefs.getString("Today_Date", sdf.format(currentDate));
        String BgColorValue = MyPrefs.getString("pref_background_visual", "CrimRed");
        // The custom-session checkbox overrides the preset stored in checkStr.
        if (MyPrefs.getBoolean("chkbox_cust_sess", false)) {
            checkTimeText("Custom");
        } else {
            checkTimeText(checkStr);
        }
        // pref_screen_alwayson is read with a default of true just above, so a fresh install keeps
        // the screen on during sessions.
        if (AlwaysOnStatus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (BgColorValue.equals("CrimRed")) {
            // The layout's background is cast to AnimationDrawable, so this branch depends on the
            // layout declaring an animation-list background. The short enter fade and the 4 s exit
            // fade give the slow cross-fade between its frames.
            AnimationDrawable Animation = (AnimationDrawable) constraintLayout.getBackground();
            Animation.setEnterFadeDuration(2);
            Animation.setExitFadeDuration(4000);
            Animation.start();
            // The four buttons get the same translucent tint over the animated background; the
            // Midnight branch makes them transparent instead.
            Pause.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
            Stop.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
            Resume.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
            fab.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
        } else if (BgColorValue.equals("Midnight")) {
            constraintLayout.setBackgroundColor(Color.parseColor("#000000"));
            //when user changes color back to midnight
            Pause.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            Stop.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            Resume.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        }
        // A new day resets SessionCounter_Val to 1 so Pomodoro numbers restart; onResume makes the
        // same date check and also resets Color_Val.
        if (savedDate.equals(sdf.format(currentDate))) {
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putString("Today_Date", sdf.format(currentDate));
            editor.apply();
        } else {
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putString("Today_Date", sdf.format(currentDate));
            editor.putInt("SessionCounter_Val", 1);
            editor.apply();
        }

        // Builds the menu adapter now so showBottomSheetDialogFragment has one to attach.
        setUpMenuList();
        checkForConsent();       //Check for GDPR consent
        // isPremium was loaded in initialize; a non-premium user gets the banner.
        RequestAd(isPremium, false); //Check for premium
        // Runs on every onCreate, so the sheet appears each time the activity is created.
        showBottomSheetUpdateToNewVersion();

    }

    /**
     * Shows the new-version sheet. Accept opens the store listing through the market scheme and,
     * if no app handles that, falls back to the web store page; Decline only dismisses the sheet.
     */
    private void showBottomSheetUpdateToNewVersion () {
        View view = View.inflate(this,R.layout.bottom_sheet_request_notification,null);
        bsdUpdate = new BottomSheetDialog(this, R.style.bottom_sheet_dialog_style);
        bsdUpdate.setContentView(view);

        MaterialButton btAccept = bsdUpdate.findViewById(R.id.btAccept);
        MaterialButton btCancel = bsdUpdate.findViewById(R.id.btDecline);

        btAccept.setOnClickListener(accept -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + "com.example.newapp"));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + "com.example.newapp"));
                startActivity(intent);
            }

        });

        btCancel.setOnClickListener(decline -> bsdUpdate.dismiss());

        bsdUpdate.show();

    }

    /**
     * Either value of isLarge leads to the same banner call into bannerAdContainer; a premium user
     * gets only a log line and no ad.
     */
    public void RequestAd(boolean PremiumUser, boolean isLarge) {
        //Check For Premium status
        if (!PremiumUser) {
            if (isLarge) {
                UnityAdsManager.showBannerAd(bannerAdContainer, this);
            } else {
                UnityAdsManager.showBannerAd(bannerAdContainer, this);
            }
        } else {
            Log.d("myApp", "Good or bad User?");
        }
    }

    /**
     * Wires everything the rest of the class reads: action bar styling, the database and Firebase
     * helpers, preferences, system services, views, the three broadcast receivers and the purchase
     * dialog. Every later method assumes these fields are set.
     */
    private void initialize() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }

        bannerAdContainer = findViewById(R.id.linearLayoutAdContainer);
        myDbHelper = new MyDatabaseHelper(this);
        myFirebaseHelper = new MyFirebaseHelper(this);
        MyPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering here means this class's own preference writes, such as Color_Val,
        // SessionCounter_Val and Today_Date, also reach onSharedPreferenceChanged, which ignores
        // the keys it does not handle.
        MyPrefs.registerOnSharedPreferenceChangeListener(this);
        isPremium = MyPrefs.getBoolean("GOOD_USER_KEY",false);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Declare references to views
        TimeText = findViewById(R.id.tvTimerText);
        constraintLayout = findViewById(R.id.rlTimerScreen);
        SessCount = findViewById(R.id.tvSessionNumber);
        TimeText.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        Pause = findViewById(R.id.fabPause);
        Pause.setOnClickListener(this);
        Stop = findViewById(R.id.fabStop);
        Stop.setOnClickListener(this);
        Resume = findViewById(R.id.fabResume);
        Resume.setOnClickListener(this);
        taskName = findViewById(R.id.etSetTaskName);
        // Restores the task name saved by onPause and onDestroy.
        taskName.setText(MyPrefs.getString("pref_task_name", ""));
        taskName.setSelectAllOnFocus(false);
        taskName.setCursorVisible(false);
        taskName.setHintTextColor(Color.parseColor("#A6A6A6"));
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tvInvisibleMsg);
        tickerView = findViewById(R.id.tickerView);
        // The ticker animates only between characters in this list, so its text must be built from
        // digits and colons.
        tickerView.setCharacterLists(TickerUtils.provideNumberList());
        Thin = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
        TimeText.setTextColor(getResources().getColor(R.color.timerTextColor));
        taskName.setTextColor(getResources().getColor(R.color.timerTextColor));
        // setProgress is clamped to the bar's max, so this large value shows a full bar whatever
        // the max is.
        progressBar.setProgress(1000000);
        tickerView.setTypeface(Thin);
        tickerView.setTextColor(getResources().getColor(R.color.timerTextColor));
        // Each receiver registered here is unregistered in onDestroy; adding a receiver means
        // adding its unregister there as well.
        registerReceiver(stopTimerReceiver, new IntentFilter("STOP_TIMER"));
        registerReceiver(startReceiver, new IntentFilter("START"));
        registerReceiver(shortBreakReceiver, new IntentFilter("SHORT_BREAK"));
        // With readAgain false the defaults from pref_main are written only the first time, so the
        // user's own choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_main, false);
        // The purchase dialog is built once here and shown again each time by
        // showSupportDevelopmentDialog.
        dialogPurchases = new Dialog(this);
        dialogPurchases.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPurchases.setContentView(R.layout.activity_donate);
        rvPurchaseItems = dialogPurchases.findViewById(R.id.rvRecycler);
        purchaseItemsList = new ArrayList<>();
        // Nine items with fixed display prices; the first two are labelled as not removing ads,
        // the rest as removing them.
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemCookie), getString(R.string.str_does_not_remove_ads), "$0.99", R.drawable.ic_bx_cookie));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemSoda), getString(R.string.str_does_not_remove_ads), "$1.25", R.drawable.ic_bottle));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemSmallCoffee), getString(R.string.str_removes_ads), "$1.85", R.drawable.ic_coffee_outline));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemLarge_Coffee), getString(R.string.str_removes_ads), "$2.45", R.drawable.ic_coffee_outline));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemBurger), getString(R.string.str_removes_ads), "$3.45", R.drawable.ic_burger));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemPizza), getString(R.string.str_removes_ads), "$4.49", R.drawable.ic_pizza));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemFamilyDinner), getString(R.string.str_removes_ads), "$7.99", R.drawable.ic_dinner));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemShirt), getString(R.string.str_removes_ads), "$12.49", R.drawable.ic_shirt_outline));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemPcUpgrade), getString(R.string.str_removes_ads), "$20.00", R.drawable.ic_headphones));
        mAdapter = new Purchase_Item_RecyclerAdapter(this, purchaseItemsList);
        rvPurchaseItems.setLayoutManager(new LinearLayoutManager(this));
        rvPurchaseItems.setAdapter(mAdapter);
        // When purchases are not supported a tap closes the activity and shows a toast; otherwise
        // the tapped position is recorded after purchaseItemAtPosition runs.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (isOneTimePurchaseSupported) {
                purchaseItemAtPosition(position);
                currentPurchasePositionItem = position;
            } else {
                finish();
                Toast.makeText(this, R.string.noSupportPurchases, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only when purchases are unsupported: the activity finishes and a toast explains why.
     */
    private void purchaseItemAtPosition(int Position) {
        if (!isOneTimePurchaseSupported) {
            finish();
            Toast.makeText(this, R.string.messageDeviceSupportIAP, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the already-purchased dialog with a transparent window and a Continue button that
     * closes it.
     */
    private void showRePurchaseDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_already_purchased);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Button button = dialog.findViewById(R.id.btContinue);
        button.setOnClickListener(v -> dialog.dismiss());

        // The window stays unfocusable while it is shown and takes the activity's system UI flags,
        // then is made focusable; a focusable dialog shown first would bring the hidden system
        // bars back.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    //Method to update the timer text to the selected session length
    @SuppressLint("SetTextI18n")
    private void checkTimeText(String s) {
        // Sets the idle display for a preset label without starting anything. Presets show MM:SS
        // styled by anHourMinus, and Custom shows HH:MM:SS styled by anHourPlus. An unknown label
        // leaves the text as it was.
        switch (s) {
            case "25 Minutes":
            case "25 Minute Break":
                TimeText.setText("25:00");
                tickerView.setText("25:00");
                anHourMinus();
                break;
            case "5 Minutes":
                TimeText.setText("05:00");
                tickerView.setText("5:00");
                anHourMinus();
                break;
            case "5 Minute Break":
                TimeText.setText("5:00");
                tickerView.setText("5:00");
                anHourMinus();
                break;
            case "10 Minutes":
            case "10 Minute Break":
                TimeText.setText("10:00");
                tickerView.setText("10:00");
                anHourMinus();
                break;
            case "15 Minutes":
            case "15 Minute Break":
                TimeText.setText("15:00");
                tickerView.setText("15:00");
                anHourMinus();
                break;
            case "20 Minutes":
            case "20 Minute Break":
                TimeText.setText("20:00");
                tickerView.setText("20:00");
                anHourMinus();
                break;
            case "30 Minutes":
            case "30 Minute Break":
                TimeText.setText("30:00");
                tickerView.setText("30:00");
                anHourMinus();
                break;
            case "45 Minute Break":
                TimeText.setText("45:00");
                tickerView.setText("45:00");
                anHourMinus();
                break;
            case "60 Minute Break":
            case "60 Minutes":
                TimeText.setText("60:00");
                tickerView.setText("60:00");
                anHourMinus();
                break;
            case "Custom":
                // Custom_Time holds milliseconds as an int, default 10 minutes; 5,400,000 ms shows
                // as "01:30:00".
                TimeLimit = MyPrefs.getInt("Custom_Time", 10 * 60 * 1000);
                formattedTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(TimeLimit),
                        TimeUnit.MILLISECONDS.toMinutes(TimeLimit) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(TimeLimit) % TimeUnit.MINUTES.toSeconds(1));
                TimeText.setText(formattedTimeText);
                tickerView.setText(formattedTimeText);
                anHourPlus();
                break;
            default:
                break;
        }
    }

    /*
     * Session Time is Set Based on The Settings Value (Given by User One Time Only)
     * */
    public void startTimer(String StringTime) {
        // Starts a work countdown for a preset label or Custom, or resumes one with
        // PauseTimerTime. Preferences are read afresh on each call, so settings changed during a
        // session apply from the next start.
        boolean NotificationStatus = MyPrefs.getBoolean("pref_oncomplete", true);
        boolean WifiStatus = MyPrefs.getBoolean("pref_wifi", false);
        boolean SilentMode = MyPrefs.getBoolean("pref_silent", false);
        boolean SuperProductive = MyPrefs.getBoolean("pref_super_productive", false);
        String numbersOfSessionStr = MyPrefs.getString("pref_number_sessions", "4");


        // Cancelling first keeps a single countdown writing TimeText and PausedTime.
        if (timer != null) {
            timer.cancel();
        }

        // From Android 10 an ordinary app can no longer switch Wi-Fi with setWifiEnabled, so the
        // switch is only tried on older versions.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (WifiStatus) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    wifi.setWifiEnabled(false);
                }
            }
        }

        //Enable the silent mode if asked for the user
        if (SilentMode) {
            // onClick only reaches a start with silent mode on once notification policy access is
            // granted on Android 6 and later.
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }

        // Presets set both TimeLimit and TimeL. PauseTimerTime sets only TimeLimit, from
        // PausedTime, and moves EndTime on, so TimeL keeps the full length that SessionStopped
        // subtracts from. An unknown label changes neither.
        switch (StringTime) {
            case "25 Minutes":
            case "25 Minute Break":
                TimeLimit = 25 * 60 * 1000;
                TimeL = 25 * 60 * 1000;
                break;
            case "5 Minute Break":
            case "5 Minutes":
                TimeLimit = 5 * 60 * 1000;
                TimeL = 5 * 60 * 1000;
                break;
            case "10 Minutes":
            case "10 Minute Break":
                TimeLimit = 10 * 60 * 1000;
                TimeL = 10 * 60 * 1000;
                break;
            case "15 Minutes":
            case "15 Minute Break":
                TimeLimit = 15 * 60 * 1000;
                TimeL = 15 * 60 * 1000;
                break;
            case "20 Minutes":
            case "20 Minute Break":
                TimeLimit = 20 * 60 * 1000;
                TimeL = 20 * 60 * 1000;
                break;
            case "30 Minutes":
            case "30 Minute Break":
                TimeLimit = 30 * 60 * 1000;
                TimeL = 30 * 60 * 1000;
                break;
            case "45 Minute Break":
                TimeLimit = 45 * 60 * 1000;
                TimeL = 45 * 60 * 1000;
                break;
            case "60 Minute Break":
            case "60 Minutes":
                TimeLimit = 60 * 60 * 1000;
                TimeL = 60 * 60 * 1000;
                break;
            case "Custom":
                TimeLimit = MyPrefs.getInt("Custom_Time", 10 * 60 * 1000);
                TimeL = TimeLimit;
                break;
            case "PauseTimerTime":
                TimeLimit = PausedTime;
                EndTime = System.currentTimeMillis() + TimeLimit;
                break;
            default:
                break;
        }
        // Snapshot of the display text before the countdown's first tick replaces it.
        SessionLength = TimeText.getText().toString();
        // The bar animation lasts as long as the countdown, so both reach their end together.
        AnimationDuration = TimeLimit;
        if (animator != null) {
            animator.cancel();
        }
        // On resume, the original StartTime stays, so the stored record keeps the first start.
        if (!StringTime.equals("PauseTimerTime")) {
            StartTime = System.currentTimeMillis();
            EndTime = StartTime + TimeLimit;
        }

        //Get the total session length in minutes and hours
        ElapsedMins = new SimpleDateFormat("mm", Locale.ENGLISH).format(TimeLimit);
        // Whole hours wrapped at 24, the same form SessionStopped stores.
        ElapsedHours = String.valueOf((int) (TimeLimit / (1000 * 60 * 60) % 24));
        // For example 5,400,000 ms gives "01h 30m".
        DisplayTime = String.format(Locale.getDefault(), "%02dh %02dm",
                TimeUnit.MILLISECONDS.toHours(TimeLimit),
                TimeUnit.MILLISECONDS.toMinutes(TimeLimit) % TimeUnit.HOURS.toMinutes(1));

        // Removes the colour filter BreakTimer puts on the bar, so work sessions draw in the
        // drawable's own colour.
        progressBar.getProgressDrawable().clearColorFilter();
        // A 10 ms interval keeps the display smooth. CountDownTimer calls onTick and onFinish on
        // the thread that created it, here the main thread.
        timer = new CountDownTimer(TimeLimit, 10) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                progressBar.setVisibility(View.VISIBLE);
                // Custom and resumed sessions show HH:MM:SS at the smaller text size, which is why
                // setRepeatingNotification also handles three fields.
                if (StringTime.equals("Custom") || StringTime.equalsIgnoreCase("PauseTimerTime")) {
                    formattedTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    TimeText.setTextSize(COMPLEX_UNIT_PX, getApplication().getResources().getDimension(R.dimen.text_small));
                    PausedTime = millisUntilFinished;
                    TimeText.setText(formattedTimeText);
                    tickerView.setText(formattedTimeText);
                    anHourPlus();
                } else {
                    // MM:SS with unbounded minutes, so a full hour shows "60:00" and 1,499,000 ms
                    // shows "24:59".
                    formattedTimeText = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    tickerView.setText(formattedTimeText);
                    PausedTime = millisUntilFinished;
                    TimeText.setText(formattedTimeText);
                    anHourMinus();
                }

            }

            public void onFinish() {
                // Status 1 marks a completed session, while the stop paths pass 0. SessionStopped
                // must run here, before dialogWhatsNext hides the Stop button, since an invisible
                // Stop blocks the record. EndTime has just passed, so the elapsed time comes out
                // at about TimeL.
                SessionStopped(1);
                StopAnimation();
                tName = taskName.getText().toString();
                if (myTimer != null) {
                    myTimer.cancel();

                }
                // pref_number_sessions must hold an integer. With the default "4" this is 3:
                // SessionCounter goes 0, 1, 2, 3 as sessions one to three finish and auto-start
                // the next, and the fourth finish finds 3 and starts a long break.
                int PomodorosSession = Integer.parseInt(numbersOfSessionStr)-1;
                if (SuperProductive) {
                    if (SessionCounter >= PomodorosSession) {
                        SessionCounter = 0;
                        checkLongBreakLength();
                        // Built but not shown. startReceiver and shortBreakReceiver call
                        // popNext.isShowing() and need a non-null dialog.
                        popNext = new Dialog(Timer_Screen.this);
                    } else {
                        SessionCounter++;
                        // Super Productive mode starts the next session at once, without the
                        // dialog, sound or session-over notification.
                        StartEverything();
                    }
                } else {
                    if (NotificationStatus) {
                        // newSessCounter here is the value after SessionStopped, which increments
                        // it when it stored the session.
                        String sessionName = getString(R.string.susCompleted) + " " + newSessCounter;
                        sessionOverNotification(sessionName);
                        // Wakes the screen briefly so the notification is seen.
                        turnScreenOn(Timer_Screen.this);
                        vibrator.vibrate(100);
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialogWhatsNext();
                }
            }
        }.start();

        //Start the animation for the progressBar
        startAnimation(1f, 0f);

    }

    /**
     * Animates the bar between two fractions of its width in pixels over AnimationDuration. The
     * max is set to the width so one progress unit is one pixel: with an 800-pixel bar, fractions
     * 1 and 0 animate 800 down to 0. Before layout the width is 0, so both ends are 0.
     */
    private void startAnimation(float startFraction, float endFraction) {
        int startValue = (int) (progressBar.getWidth() * startFraction);
        int endValue = (int) (progressBar.getWidth() * endFraction);
        progressBar.setMax(progressBar.getWidth());
        animator = ValueAnimator.ofInt(startValue, endValue); // Use the values passed as parameters
        // The decelerating curve moves the bar faster at first, so it runs ahead of the linear
        // countdown and meets it at the end.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setStartDelay(0);
        animator.setDuration(AnimationDuration);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            progressBar.setProgress(value);
        });
        animator.start();
    }

    /**
     * Ends the current bar animation and starts a short settling one chosen by state. With Resume
     * showing, the session is paused: a break restarts its fill from empty over AnimationDuration
     * and a work bar is held full. Otherwise the bar sweeps to full in one second from where it
     * was. The pause button calls this before it shows Resume, so a paused work session takes the
     * one-second path.
     */
    public void StopAnimation() {
        if (animator != null) {
            elapsedFraction = animator.getAnimatedFraction();
            remainingFraction = 1f - elapsedFraction;
        }

        if (animator != null) {
            animator.cancel();
        }

        // tvMessage contains "Break" only while a break is set up, which is how this and the other
        // methods tell breaks from work.
        String message = tvMessage.getText().toString();

        if (Resume.getVisibility() == View.VISIBLE) {
            progressBar.getProgressDrawable().clearColorFilter();
            if (message.contains("Break")) {
                startAnimation(0f, 1f);
            } else {
                startAnimation(1f, 1f);
            }
        } else if (message.contains("Break")) {
            progressBar.getProgressDrawable().clearColorFilter();
            AnimationDuration = 1000;
            startAnimation(elapsedFraction, 1f);
            // Clamped to the max just set, so the bar is drawn full at once; the new animator
            // overwrites it on its next frame.
            progressBar.setProgress(1000000);
        } else {
            AnimationDuration = 1000;
            // Work bars drain, so the remaining fraction is where the bar stands: an animation 0.4
            // of the way through leaves 0.6, and the bar sweeps from 60% back to full in one
            // second.
            startAnimation(remainingFraction, 1f);
            progressBar.setProgress(1000000);
        }
    }

    /**
     * Used when pausing a break: break bars fill, and this sweeps from the current fraction back
     * to empty over one second.
     */
    public void StopBreakAnimation() {
        float mElapsedFraction = animator.getAnimatedFraction();

        if (animator != null) {
            animator.cancel();
        }
        AnimationDuration = 1000;
        startAnimation(mElapsedFraction, 0f);
        progressBar.setProgress(1000000);

    }

    /**
     * Records the current work session. It works out the elapsed time, then under the same
     * conditions merges the minutes into the task's total row, adds a session card row and
     * advances the day's counter; a signed-in user's session also goes to MyFirebaseHelper. It
     * reads Resume, Stop and tvMessage, so callers must run it before changing them.
     */
    private void SessionStopped(int SessionStatus) {

        // calculate the elapsed time and format it as hours and minutes
        long currentTime = System.currentTimeMillis();
        // EndTime is wall-clock time, so this is what is left right now; while paused it is the
        // time held by the last tick. Example: a 25-minute session stopped 10 minutes in leaves
        // 900,000 ms, so TotalTimeSe is 1,500,000 − 900,000 = 600,000 ms. A resume moves EndTime
        // on by the pause, so paused time is not counted.
        long timeRemaining = Resume.getVisibility() == View.VISIBLE ? PausedTime : EndTime - currentTime;
        long TotalTimeSe = TimeL - timeRemaining;

        // "%2d" pads the hours with a space, so 1,500,000 ms gives " 0h 25m".
        String TotalTimeElapsed = String.format(Locale.getDefault(), "%2dh %02dm",
                TimeUnit.MILLISECONDS.toHours(TotalTimeSe),
                TimeUnit.MILLISECONDS.toMinutes(TotalTimeSe) % TimeUnit.HOURS.toMinutes(1));

        // Minutes and hours are kept as two separate strings. The minutes field stays in 0–59, and
        // the hours are whole hours wrapped at 24 by the % 24, so 5,400,000 ms gives "30" and "1".
        String mElapsedMins = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toMinutes(TotalTimeSe) % 60);
        String mElapsedHours = String.valueOf((int) (TotalTimeSe / (1000 * 60 * 60) % 24));

        // Trimmed so a name of only spaces counts as empty.
        String enteredTaskName = taskName.getText().toString().trim();
        String mSessionCounter = "Pomodoro " + newSessCounter;
        messageText = tvMessage.getText().toString();

        // A record needs a non-empty name that is not the hint text, a Stop button that is not
        // invisible (a session running or paused), more than 60,000 ms elapsed, and a work session
        // rather than a break; the two blocks below repeat the same test.
        if (!enteredTaskName.equals("") && !enteredTaskName.contains(getString(R.string.etSetTaskNameHint)) && Stop.getVisibility() != View.INVISIBLE && TotalTimeSe > 60 * 1000 && !messageText.contains("Break")) {


            //Check If Record Already Exits In Database
            Cursor mData = myDbHelper.CheckIfExsits(enteredTaskName);

            // The number of rows found for this name picks between inserting a new task row and
            // merging into the existing one.
            if (mData.getCount() == 0) {
                //Check for Color value Of Pie Chart, Increment Each time, and wrap around at 15
                CurrentColor = MyPrefs.getInt("Color_Val", 0);
                int sChartColorLength = 15;
                // Color_Val cycles through 1..15 here. A stored 15 or more wraps to 0, so the new
                // task gets colour 1.
                if (CurrentColor >= sChartColorLength) {
                    CurrentColor = 0;
                }
                TaskColor = CurrentColor + 1;
                SharedPreferences.Editor editor = MyPrefs.edit();
                editor.putInt("Color_Val", TaskColor);
                editor.apply();

                //Insert Record Into Table
                myDbHelper.insertPieData(enteredTaskName, mElapsedMins, mElapsedHours, TaskColor, TotalTimeElapsed);
            } else if (mData.getCount() > 0) {
                //Retrieve all Columns for Entered Task to Computer the new value to exsiting one.
                List<String> getAllColumnsFromDB = myDbHelper.getRowData(enteredTaskName);

                //Getting the row id from DB
                String rowId = getAllColumnsFromDB.get(0);

                //Elapsed minutes stored in DB and of this session
                int DBElapsedTotal = Integer.parseInt(getAllColumnsFromDB.get(2));
                // Columns 2 and 6 of the row hold stored minutes and hours as integer strings.
                // Example: a row with 50 minutes and 1 hour plus a session of 30 minutes and 0
                // hours gives 50 + 30 + 60 + 0 = 140 minutes, stored as 2 hours, 20 minutes and
                // the label "2h 20m".
                int ElapsedTimeTotal = Integer.parseInt(mElapsedMins);

                //Get The Value If Greater than 59 Converted to Hours for DB
                int DBElapsedHours = Integer.parseInt(getAllColumnsFromDB.get(6));
                int TrueHours = Integer.parseInt(mElapsedHours);
                int TrueHoursToMinutes = TrueHours * 60;

                //Add the total and store into Elapsed Total, then Convert to Hours
                int ElapsedTotal = DBElapsedTotal + ElapsedTimeTotal + DBElapsedHours * 60 + TrueHoursToMinutes;


                //Finally Convert the ElapsedTotal accumlated mins/total hrs mins to Dirty Hrs Mins for DB to Store
                int CleanedHours = ElapsedTotal / 60;
                int CleanedMins = ElapsedTotal % 60;
                String NewTime = CleanedHours + "h " + String.format(Locale.getDefault(), "%02d", CleanedMins) + "m";

                // rowId is the row's _id (column 0). The total goes back as
                // minutes and hours, the form a new row has.
                myDbHelper.UpdateExsitingTask(enteredTaskName, CleanedMins, rowId, NewTime, CleanedHours);
            }
            // Closed after either branch, before the card block opens its own query.
            mData.close();

        }

        //Session length label, stored locally and on firebase
        String TimeLabel = String.format(Locale.getDefault(), "%2dh %02dm",
                TimeUnit.MILLISECONDS.toHours(TimeL),
                TimeUnit.MILLISECONDS.toMinutes(TimeL) % TimeUnit.HOURS.toMinutes(1));

        //Stores session information locally
        if (!enteredTaskName.equals("") && !enteredTaskName.contains(getString(R.string.etSetTaskNameHint)) && Stop.getVisibility() != View.INVISIBLE && TotalTimeSe > 60 * 1000 && !messageText.contains("Break")) {


            // The task row exists by now, inserted or merged above, so its colour is read back
            // from it and must parse as an integer.
            int storedColor = Integer.parseInt(myDbHelper.getColorForTask(enteredTaskName));

            // The card's "Pomodoro N" label was built earlier from the field; here the counter is
            // reloaded from preferences and written back one higher, so the next StartEverything
            // shows the next number.
            newSessCounter = MyPrefs.getInt("SessionCounter_Val", 1);


            // For a resumed session StartTime is the first start and EndTime the end as moved by
            // the resume.
            myDbHelper.insetCardData(enteredTaskName, StartTime, EndTime, TotalTimeSe, timeRemaining, mSessionCounter, storedColor, TimeLabel, SessionStatus);
            newSessCounter++;
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putInt("SessionCounter_Val", newSessCounter);
            editor.apply();

        }

        //check if a user is signed in first, task is not empty, time elapsed is more than 1 minute
        if (mAuth.getCurrentUser() != null && !enteredTaskName.equals("") && !enteredTaskName.contains(getString(R.string.etSetTaskNameHint)) && TotalTimeSe > 60 * 1000 && Stop.getVisibility() != View.INVISIBLE && !messageText.contains("Break")) {
            // Color_Val is advanced here too, wrapping at 21 rather than 15, so a new task stored
            // by a signed-in user moves it twice: from 3, the local row gets 4 and this record 5.
            CurrentColor = MyPrefs.getInt("Color_Val", 0);
            int LengthForChartColor = 21;
            if (CurrentColor >= LengthForChartColor) {
                CurrentColor = 0;
            }
            TaskColor = CurrentColor + 1;
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putInt("Color_Val", TaskColor);
            editor.apply();

            // Whole seconds of the elapsed time
            float ChartTime = TotalTimeSe / 1000L;
            // Math.round of a float returns an int, so 600,437 ms becomes 600 whole seconds and
            // both values become 600,000 ms.
            long mRoundForChart = Math.round(ChartTime) * 1000;
            long mRoundTime = Math.round(ChartTime) * 1000;

            // Sends the same start, end, remaining time, label and status as the local card, with
            // the rounded times and this block's colour.
            myFirebaseHelper.saveSessionInformationToFireStore(enteredTaskName, StartTime, EndTime, mRoundTime, timeRemaining, mSessionCounter, TaskColor, TimeLabel, SessionStatus, mRoundForChart);

        }

    }

    /**
     * Routes the four buttons. Start checks the silent-mode permission first; pause freezes the
     * countdown with PausedTime holding the time left; stop records the session and resets the
     * display; resume restarts from PausedTime as work or break, decided by tvMessage.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            if (timer != null) {
                timer.cancel();
            }
            boolean silentMode = MyPrefs.getBoolean("pref_silent", false);

            // On Android 6 and later the session starts only once notification policy access is
            // granted; otherwise the user is sent to that settings screen and must tap start
            // again. A null NotificationManager starts nothing.
            if (silentMode) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != notificationManager) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {

                        Toast.makeText(this, R.string.PolicyMessage, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    } else {
                        StartEverything();
                    }

                }
            } else {
                StartEverything();

            }
        } else if (id == R.id.fabPause) {
            // The banner shows while paused and is hidden again on stop or resume.
            bannerAdContainer.setVisibility(View.VISIBLE);
            // Breaks and work sessions animate differently on pause: a break bar empties, a work
            // bar sweeps to full.
            if (tvMessage.getText().toString().contains("Break")){
                Log.w("focusPauseButton", "toStringPassed");
                StopBreakAnimation();
            }else {
                StopAnimation();
            }
            if (myTimer != null) {
                myTimer.cancel();
            }
            if (sbTimer != null) {
                sbTimer.cancel();
            }
            if (lbTimer != null) {
                lbTimer.cancel();
            }
            // Only an existing countdown switches the controls; BlinkText creates textColorAnim,
            // which the resume branch needs before it swaps the buttons back.
            if (timer != null) {
                timer.cancel();
                BlinkText();
                Resume.setVisibility(View.VISIBLE);
                Stop.setVisibility(View.VISIBLE);
                Pause.setVisibility(View.INVISIBLE);
            }
            // Without this the ongoing notification would keep showing the last time left.
            manager.cancel(NOTIFICATION_ID);
        } else if (id == R.id.fabStop) {
            // StopAnimation runs first, while Resume still tells whether the session was paused.
            bannerAdContainer.setVisibility(View.GONE);
            StopAnimation();
            boolean Custom = MyPrefs.getBoolean("chkbox_cust_sess", false);
            // The notification timers are cancelled and dropped, so later null checks treat them
            // as never started.
            if (sbTimer != null) {
                sbTimer.cancel();
                sbTimer.purge();
                sbTimer = null;
            }
            if (lbTimer != null) {
                lbTimer.cancel();
                lbTimer.purge();
                lbTimer = null;
            }
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            // Runs before the buttons are hidden, because SessionStopped needs a Stop button that
            // is not invisible and reads Resume to pick the remaining time.
            SessionStopped(0);
            if (timer != null) {
                timer.cancel();
            }
            if (textColorAnim != null) {
                textColorAnim.cancel();
            }
            // Puts the idle preset text back, then the default colour in case blinking left the
            // text red.
            if (Custom) {
                checkTimeText("Custom");
            } else {
                checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
            }
            TimeText.setTextColor(getResources().getColor(R.color.timerTextColor));
            Resume.setVisibility(View.INVISIBLE);
            Pause.setVisibility(View.INVISIBLE);
            Stop.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            manager.cancel(NOTIFICATION_ID);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle("");
            }
        } else if (id == R.id.fabResume) {
            // The banner is null-checked here only; it is hidden as the session resumes.
            if (bannerAdContainer != null) {
                bannerAdContainer.setVisibility(View.GONE);
            }
            if (textColorAnim != null) {
                textColorAnim.cancel();
                TimeText.setTextColor(getResources().getColor(R.color.timerTextColor));
                Pause.setVisibility(View.VISIBLE);
                Stop.setVisibility(View.VISIBLE);
                Resume.setVisibility(View.INVISIBLE);
            }
            if (myTimer != null) {
                myTimer.cancel();
            }
            if (sbTimer != null) {
                sbTimer.cancel();
            }
            // tvMessage still says "Short Break" or "Long Break" from when the break began, which
            // picks the break countdown. A resumed break refreshes on sbTimer even when it is a
            // long break, and both resumed notifications refresh every 2 s instead of every 60 s.
            if (tvMessage.getText().toString().contains("Break")) {
                // BreakTimer's PauseTimerTime case takes TimeLimit from PausedTime.
                BreakTimer("PauseTimerTime");
                sbTimer = new Timer();
                final TimerTask mt = new TimerTask() {
                    public void run() {
                        OnGoingBreak();
                    }
                };
                sbTimer.schedule(mt, 0, 2000);
            } else {
                startTimer("PauseTimerTime");
                myTimer = new Timer();
                final TimerTask mt = new TimerTask() {
                    public void run() {
                        setRepeatingNotification();
                    }
                };
                myTimer.schedule(mt, 0, 2000);
            }
        }

    }


    /**
     * Starts a numbered work session: cancels the break refreshers, labels the session with the
     * day's counter, starts the countdown for Custom or the checkStr preset, shows Pause and Stop,
     * and schedules the work notification after 500 ms, then every 60 s.
     */
    public void StartEverything() {
        boolean Custom = MyPrefs.getBoolean("chkbox_cust_sess", false);
        if (sbTimer != null) {
            sbTimer.cancel();
        }

        if (lbTimer != null) {
            lbTimer.cancel();
        }

        // Read from preferences, so it follows both SessionStopped's increment and the daily reset
        // to 1.
        newSessCounter = MyPrefs.getInt("SessionCounter_Val", 1);
        SessCount.setVisibility(View.INVISIBLE);
        SessCount.setText(getString(R.string.stringPom) + newSessCounter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle("Pomodoro " + newSessCounter);
        }
        // tvMessage without "Break" marks a work session for the pause, resume, stop and record
        // checks.
        tvMessage.setText("Pomodoro " + newSessCounter);
        String checkStr = MyPrefs.getString("checkStr", "25 Minutes");
        if (Custom) {
            startTimer("Custom");
        } else {
            startTimer(checkStr);
        }
        fab.setVisibility(View.INVISIBLE);
        Pause.setVisibility(View.VISIBLE);
        Stop.setVisibility(View.VISIBLE);
        myTimer = new Timer();
        final TimerTask mt = new RepeatingNotificationTask(this);
        myTimer.schedule(mt, 500, 60000);
    }

    /**
     * Stops from outside the buttons, through the STOP_TIMER broadcast or the exit dialog.
     * SessionStopped runs first while Stop is still visible, so a running session is recorded with
     * status 0 before the controls reset.
     */
    public void stopTimer() {
        SessionStopped(0);

        cancelTimers();
        if (textColorAnim != null) {
            textColorAnim.cancel();
            TimeText.setTextColor(Color.WHITE);
        }
        Pause.setVisibility(View.INVISIBLE);
        Resume.setVisibility(View.INVISIBLE);
        Stop.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.VISIBLE);
        if (MyPrefs.getBoolean("chkbox_cust_sess", false)) {
            checkTimeText("Custom");
        } else {
            checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
        }
        progressBar.setProgress(0);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Registered for the STOP_TIMER action in initialize.
     */
    BroadcastReceiver stopTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopTimer();
        }
    };

    /**
     * Registered for START: closes an open what's-next dialog, cancels the countdown and starts
     * the next work session.
     */
    BroadcastReceiver startReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (popNext.isShowing()) {
                popNext.dismiss();
            }
            if (timer != null) {
                timer.cancel();
            }
            StartEverything();
        }

    };

    /**
     * Registered for SHORT_BREAK: closes an open what's-next dialog and starts a short break,
     * setting the flags BreakTimer reads first.
     */
    BroadcastReceiver shortBreakReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (popNext.isShowing()) {
                popNext.dismiss();
            }
            shortBreak = true;
            longBreak = false;
            checkShortBreakLength();
        }

    };

    /**
     * Cancels the countdown and the three notification timers. A cancelled one stays referenced,
     * and cancelling it again has no effect.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (sbTimer != null) {
            sbTimer.cancel();
        }
        if (lbTimer != null) {
            lbTimer.cancel();
        }
    }

    /**
     * Starts the long break: cancels every countdown and refresher, shows Pause and Stop, labels
     * the break in the subtitle and tvMessage, runs BreakTimer with the long-break preset, and
     * schedules OnGoingBreak after 500 ms, then every 60 s.
     */
    public void checkLongBreakLength() {
        cancelTimers();
        String lBreakStr = MyPrefs.getString("checkStrLongBreak", "30 Minute Break");
        progressBar.setProgress(0);
        Pause.setVisibility(View.VISIBLE);
        Stop.setVisibility(View.VISIBLE);
        fab.setVisibility(View.INVISIBLE);
        // OnGoingBreak reads this subtitle for "Long" or "Short", and tvMessage's "Break" marks
        // the break state elsewhere, so both are set before the break countdown starts.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle("Long Break");
        }
        tvMessage.setText("Long Break");
        BreakTimer(lBreakStr);
        lbTimer = new Timer();
        TimerTask mt = new TimerTask() {
            public void run() {
                OnGoingBreak();
            }
        };
        lbTimer.schedule(mt, 500, 60000);

    }

    /**
     * Same steps as checkLongBreakLength, with the short-break preset, its own label and sbTimer.
     */
    public void checkShortBreakLength() {
        cancelTimers();

        String SBreakStr = MyPrefs.getString("checkStrShortBreak", "5 Minute Break");
        progressBar.setProgress(0);
        Pause.setVisibility(View.VISIBLE);
        Stop.setVisibility(View.VISIBLE);
        fab.setVisibility(View.INVISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle("Short Break");
        }
        tvMessage.setText("Short Break");
        BreakTimer(SBreakStr);
        sbTimer = new Timer();
        final TimerTask mt = new TimerTask() {
            public void run() {
                OnGoingBreak();
            }
        };
        sbTimer.schedule(mt, 500, 60000);

    }

    /**
     * Starts the break countdown. With custom breaks on, the length comes from PausedTime on
     * resume, or from the short or long custom preference chosen by shortBreak; otherwise from the
     * preset label. An unmatched label leaves TimeLimit at its previous value. Breaks never call
     * SessionStopped, so they are not recorded.
     */
    public void BreakTimer(String breakLength) {

        boolean customBreak = MyPrefs.getBoolean("chkbox_Custom_Break", false);

        if (customBreak) {
            if (breakLength.equals("PauseTimerTime")) {
                TimeLimit = PausedTime;
            } else if (shortBreak) {
                TimeLimit = MyPrefs.getInt("Custom_Break_Length_Short", 5 * 60 * 1000);

            } else {
                TimeLimit = MyPrefs.getInt("Custom_Break_Length_Long", 10 * 60 * 1000);
            }

        } else {
            switch (breakLength) {
                case "30 Minute Break":
                    TimeLimit = 30 * 60 * 1000;
                    break;

                case "5 Minute Break":
                    TimeLimit = 5 * 60 * 1000;
                    break;

                case "10 Minute Break":
                    TimeLimit = 10 * 60 * 1000;
                    break;

                case "15 Minute Break":
                    TimeLimit = 15 * 60 * 1000;
                    break;

                case "20 Minute Break":
                    TimeLimit = 20 * 60 * 1000;
                    break;

                case "25 Minute Break":
                    TimeLimit = 25 * 60 * 1000;
                    break;

                case "45 Minute Break":
                    TimeLimit = 45 * 60 * 1000;
                    break;

                case "60 Minute Break":
                    TimeLimit = 60 * 60 * 1000;
                    break;
                case "PauseTimerTime":
                    TimeLimit = PausedTime;
                    break;

            }
        }
        AnimationDuration = TimeLimit;
        if (animator != null) {
            animator.cancel();
        }
        // Multiplying by black removes the drawable's own colour and the added colour replaces it,
        // so the break bar draws in that single colour until startTimer clears the filter.
        progressBar.getProgressDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xFF4B8514));
        timer = new CountDownTimer(TimeLimit, 10) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                // Only custom breaks longer than an hour use HH:MM:SS: a 90-minute custom break
                // starts at "01:30:00", while a 45-minute preset shows "45:00".
                if (customBreak && TimeLimit > 60 * 60 * 1000) {
                    String formattedTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    PausedTime = millisUntilFinished;
                    TimeText.setText(formattedTimeText);
                    tickerView.setText(formattedTimeText);
                    anHourPlus();
                } else {
                    String formattedTimeText = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    PausedTime = millisUntilFinished;
                    TimeText.setText(formattedTimeText);
                    tickerView.setText(formattedTimeText);
                    anHourMinus();
                }

            }

            // Stops the break refreshers, alerts with a short vibration and the default
            // notification sound, shows the what's-next dialog, then posts the break-over
            // notification in place of the ongoing-break one.
            @Override
            public void onFinish() {
                if (sbTimer != null) {
                    sbTimer.cancel();
                }
                if (lbTimer != null) {
                    lbTimer.cancel();
                }
                vibrator.vibrate(100);
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogWhatsNext();
                BreakOverNotification();
            }
        }.start();

        // Break bars fill from empty to full, the opposite of work bars.
        startAnimation(0f, 1f);

    }

    //Called When Session Is Over
    public void sessionOverNotification(String session) {
        // Posts the session-over notification with Quit, Work and Break actions and a tap that
        // reopens this screen. On Android 8 and later the channel is created each time; creating
        // an existing channel again is allowed. Low importance keeps the notification silent, and
        // onFinish plays its own sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(Description);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }

        Intent stopIntent = new Intent(this, Receiver_Stop_Timer.class);
        stopIntent.putExtra("notificationId", NOTIFICATION_ID);
        // All three broadcasts share request code 0, but their intents name different receiver
        // classes, so the system keeps them as separate PendingIntents. A mutability flag such as
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent startIntent = new Intent(this, Receiver_Start_Timer.class);
        startIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent shortIntent = new Intent(this, Receiver_Short_Break.class);
        shortIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent shortBreakPendingIntent = PendingIntent.getBroadcast(this, 0, shortIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(this, Timer_Screen.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same intent and updates its
        // extras instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setColor(ContextCompat.getColor(this, R.color.darkRed))
                        .setSmallIcon(R.drawable.timer_sand_empty)
                        .setContentTitle(session)
                        .setAutoCancel(true)
                        .addAction(0, getString(R.string.Quit), stopPendingIntent)
                        .addAction(0, getString(R.string.Work), startPendingIntent)
                        .addAction(0, getString(R.string.Break), shortBreakPendingIntent)
                        .setContentText(getString(R.string.sesOver));
        mBuilder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Break-over notification: the same three actions and tap target as the session-over one, on
     * its own channel with the green colour and a coffee icon.
     */
    public void BreakOverNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID2, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(Description);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }

        Intent stopIntent = new Intent(this, Receiver_Stop_Timer.class);
        stopIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent startIntent = new Intent(this, Receiver_Start_Timer.class);
        startIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent shortIntent = new Intent(this, Receiver_Short_Break.class);
        shortIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent shortBreakPendingIntent = PendingIntent.getBroadcast(this, 0, shortIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(this, Timer_Screen.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID2)
                        .setColor(ContextCompat.getColor(this, R.color.colorGreen))
                        .setSmallIcon(R.drawable.coffee_break)
                        .setContentTitle(getString(R.string.stBOverDeserved))
                        .setAutoCancel(true)
                        .addAction(0, getString(R.string.Quit), stopPendingIntent)
                        .addAction(0, getString(R.string.Work), startPendingIntent)
                        .addAction(0, getString(R.string.Break), shortBreakPendingIntent)
                        .setContentText(getString(R.string.BreakOver));
        mBuilder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts the ongoing-break notification. It runs on the break Timer's background thread, reads
     * TimeText, and requires both the action bar and its subtitle to be non-null.
     */
    public void OnGoingBreak() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID3, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(Description);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }

        String timeLeft = TimeText.getText().toString();
        String breakSubtitle = Objects.requireNonNull(Objects.requireNonNull(getSupportActionBar()).getSubtitle()).toString();

        String[] timeParts = timeLeft.split(":");
        // The first field plus one gives whole minutes rounded up: "04:59" shows as 5 minutes, and
        // "00:20" as 1 minute with the singular word.
        int minutesLeft = Integer.parseInt(timeParts[0]) + 1;
        if (minutesLeft == 1) {
            BreakOverIn = getString(R.string.bOverIn) + " " + minutesLeft + " " + getString(R.string.stMinute);
        } else {
            BreakOverIn = getString(R.string.bOverIn) + " " + minutesLeft + " " + getString(R.string.stMinutes);
        }

        // When the subtitle holds neither word, BreakLengthText keeps its previous value.
        if (breakSubtitle.contains("Long")) {
            BreakLengthText = getString(R.string.lBreakMessage) + " " + breakSubtitle;
        } else if (breakSubtitle.contains("Short")) {
            BreakLengthText = getString(R.string.sBreakMessage) + " " + breakSubtitle;
        }

        Intent stopIntent = new Intent(this, Receiver_Stop_Timer.class);
        stopIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent startIntent = new Intent(this, Receiver_Start_Timer.class);
        startIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(this, Timer_Screen.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID3)
                        .setColor(ContextCompat.getColor(this, R.color.colorGreen))
                        .setSmallIcon(R.drawable.coffee_full)
                        .setContentTitle(BreakLengthText)
                        .setAutoCancel(true)
                        .addAction(0, getString(R.string.stStop), stopPendingIntent)
                        .addAction(0, getString(R.string.stResumeWorking), startPendingIntent)
                        .setContentText(BreakOverIn);
        mBuilder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts the ongoing work notification from the time left in TimeText, counted up to the next
     * whole minute. It runs on myTimer's background thread, every 60 s after a session or
     * next-session start and every 2 s after a resume.
     */
    public void setRepeatingNotification() {

        boolean customSession = MyPrefs.getBoolean("chkbox_cust_sess", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID4, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(Description);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }
        // With custom sessions the text is HH:MM:SS, so "01:29:40" gives 1 hour and 30 minutes,
        // worded with the singular "Hour".
        if (customSession) {
            String timeLeft = TimeText.getText().toString();
            String[] timeParts = timeLeft.split(":");
            String Hours = timeParts[0];
            String Mins = timeParts[1];
            int mHours = Integer.parseInt(Hours);
            int mMins = Integer.parseInt(Mins);
            mMins = mMins + 1;
            if (mHours == 0) {
                notificationText = getString(R.string.stLessThan) + " " + mMins + " " + getString(R.string.MinutesLeft);
            } else if (mHours == 1) {
                notificationText = getString(R.string.stLessThan) + " " + mHours + " Hour " + mMins + " " + getString(R.string.MinutesLeft);

            } else {
                notificationText = getString(R.string.stLessThan) + " " + mHours + " Hours " + mMins + " " + getString(R.string.MinutesLeft);
            }

        } else {
            String timeLeft = TimeText.getText().toString();
            String[] timeParts = timeLeft.split(":");
            String firstPart = timeParts[0];
            // A resumed session shows HH:MM:SS, so its hours are counted in minutes.
            int minutesLeft = timeParts.length == 3 ? Integer.parseInt(firstPart) * 60 + Integer.parseInt(timeParts[1]) : Integer.parseInt(firstPart);
            // Example: "24:59" or "00:24:59" gives 25, shown as less than 25 minutes.
            minutesLeft = minutesLeft + 1;
            if (minutesLeft == 1) {
                notificationText = getString(R.string.stLessThan) + " " + minutesLeft + " " + getString(R.string.MiniteLeft);
            } else {
                notificationText = getString(R.string.stLessThan) + " " + minutesLeft + " " + getString(R.string.MinutesLeft);
            }
        }

        Intent stopIntent = new Intent(this, Receiver_Stop_Timer.class);
        stopIntent.putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(this, Timer_Screen.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID4)
                        .setColor(ContextCompat.getColor(this, R.color.colorRed))
                        .setSmallIcon(R.drawable.timer_sand_full)
                        .setContentTitle(getString(R.string.stStayFocused) + " " + newSessCounter)
                        .setAutoCancel(true)
                        .addAction(R.drawable.ic_close_white_24dp, getString(R.string.stStopPomodoro), stopPendingIntent)
                        .setContentText(notificationText);

        // Tapping opens this screen; the single action targets Receiver_Stop_Timer.
        mBuilder.setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Ends a countdown's visible state and asks what comes next. A new non-cancelable dialog is
     * built each time, so the user must pick a short break, a long break or the next session.
     */
    public void dialogWhatsNext() {
        fab.setVisibility(View.VISIBLE);
        Pause.setVisibility(View.INVISIBLE);
        Resume.setVisibility(View.INVISIBLE);
        Stop.setVisibility(View.INVISIBLE);
        popNext = new Dialog(this);
        popNext.setContentView(R.layout.whats_nect);
        if (popNext.getWindow() != null) {
            popNext.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        popNext.setCancelable(false);
        popNext.setCanceledOnTouchOutside(false);
        Button SBreak = popNext.findViewById(R.id.btShortBreak);
        Button LBreak = popNext.findViewById(R.id.btLongBreak);
        Button NSession = popNext.findViewById(R.id.btNextSession);

        // The flags set before each break tell BreakTimer which custom length to use.
        SBreak.setOnClickListener(v -> {
            shortBreak = true;
            longBreak = false;
            checkShortBreakLength();
            popNext.dismiss();
        });
        LBreak.setOnClickListener(v -> {
            shortBreak = false;
            longBreak = true;
            checkLongBreakLength();
            popNext.dismiss();
        });

        // Starts the next session like StartEverything, but reuses the newSessCounter field, which
        // SessionStopped advances when it stores a session, instead of reading the preference.
        NSession.setOnClickListener(v -> {
            cancelTimers();
            myTimer = new Timer();
            final TimerTask mt = new TimerTask() {
                public void run() {
                    setRepeatingNotification();
                }
            };
            myTimer.schedule(mt, 500, 60000);
            progressBar.setProgress(1000000);
            Pause.setVisibility(View.VISIBLE);
            Stop.setVisibility(View.VISIBLE);
            fab.setVisibility(View.INVISIBLE);
            //Pomodoro session number here
            boolean Custom = MyPrefs.getBoolean("chkbox_cust_sess", false);
            SessCount.setText(getString(R.string.PomodoroVal) + newSessCounter);
            SessCount.setVisibility(View.INVISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle("Pomodoro " + newSessCounter);
            }
            tvMessage.setText("Pomodoro " + newSessCounter);
            if (Custom) {
                startTimer("Custom");
            } else {
                startTimer(MyPrefs.getString("checkStr", "25 Minutes"));
            }
            popNext.dismiss();
        });

        // Showing a dialog while the activity is finishing would fail, so the dialog is only shown
        // otherwise.
        if (!isFinishing()) {
            popNext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            popNext.show();
            Rect displayRectangle = new Rect();
            Window window = popNext.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The dialog is 80% as wide as the visible display frame and as tall as its content.
            window.setLayout((int) (displayRectangle.width() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            popNext.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            popNext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Asked when leaving while Stop is showing. Stay closes the dialog; No stops and records the
     * session, then finishes; Yes sends the user to the home screen and leaves the countdown
     * running.
     */
    public void exitDialog() {
        Dialog dialog_exit = new Dialog(this);
        dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_exit.setContentView(R.layout.exit_dialog);
        if (dialog_exit.getWindow() != null) {
            dialog_exit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Button no = dialog_exit.findViewById(R.id.btNo);
        Button yes = dialog_exit.findViewById(R.id.btYes);
        Button stay_focused = dialog_exit.findViewById(R.id.btStayFocused);

        stay_focused.setOnClickListener(view -> dialog_exit.dismiss());

        no.setOnClickListener(v -> {
            dialog_exit.dismiss();
            stopTimer();
            finish();
        });

        yes.setOnClickListener(v -> {
            dialog_exit.dismiss();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        });

        dialog_exit.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog_exit.show();
        dialog_exit.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog_exit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Shrinks the colon and seconds of an "MM:SS" display: index 2 to 30% and indexes 3 and 4 to
     * 60%, as in "25:00". It re-reads TimeText, so it must follow the setText it styles, and the
     * text needs at least five characters.
     */
    public void anHourMinus() {
        SpannableString spannableString;
        String TimeDuration = TimeText.getText().toString();
        spannableString = new SpannableString("" + TimeDuration);
        spannableString.setSpan(new RelativeSizeSpan(0.3f), 2, 3, 0);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 3, 5, 0);
        TimeText.setText(spannableString);
    }

    /**
     * Same for "HH:MM:SS": the second colon at index 5 and the seconds at 6 and 7, as in
     * "01:30:00"; eight characters are needed.
     */
    public void anHourPlus() {
        SpannableString spannableString;
        String TimeDuration = TimeText.getText().toString();
        spannableString = new SpannableString("" + TimeDuration);
        spannableString.setSpan(new RelativeSizeSpan(0.3f), 5, 6, 0);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 6, 8, 0);
        TimeText.setText(spannableString);
    }

    /**
     * Sticky immersive mode: a swipe shows the bars briefly and they hide again on their own.
     */
    private void hideNavigationBar() {
        final int UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
    }

    /**
     * When the bars come back, seen as the fullscreen bit being cleared, they are hidden again
     * after 100 ms. The Handler binds to the thread running the listener, the main thread.
     */
    public void resetFullScreen() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        Handler h = new Handler();
                        h.postDelayed(this::hideNavigationBar, 100);
                    }
                });
    }

    /**
     * Blinks the paused time between red and white every 500 ms until resume or stop cancels it.
     * ArgbEvaluator blends the two ints as colours channel by channel instead of as plain numbers.
     */
    public void BlinkText() {
        textColorAnim =
                ObjectAnimator.ofInt(TimeText, "textColor", Color.RED, Color.WHITE);
        textColorAnim.setDuration(500);
        textColorAnim.setEvaluator(new ArgbEvaluator());
        textColorAnim.setRepeatCount(ValueAnimator.INFINITE);
        textColorAnim.setRepeatMode(ValueAnimator.REVERSE);
        textColorAnim.start();
    }

    /**
     * Opens the main menu sheet. The header shows the user from the fields cached in onStart, and
     * the click handler is chosen by sign-in state; its cases index into the list built by
     * setUpMenuList, so both must keep the same order.
     */
    public void showBottomSheetDialogFragment() {
        View view = View.inflate(this, R.layout.fragment_bottom_sheet_main_menu, null);
        bsDialog = new BottomSheetDialog(this);
        bsDialog.setContentView(view);

        if (bsDialog.getWindow() != null) {
            FrameLayout bottomSheet = bsDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setNavigationBarColor(bsDialog);
        }

        listView = view.findViewById(R.id.list);
        CircleImageView displayImage = view.findViewById(R.id.profile_image);
        ImageView defaultImage = view.findViewById(R.id.default_image);
        TextView SyncMessage = view.findViewById(R.id.tvSyncMessage);
        TextView SyncTitle = view.findViewById(R.id.tvSyncTitle);
        RelativeLayout SignIn = view.findViewById(R.id.rlSignInPillBar);
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if (currentUser != null) {
            Glide.with(this).load(currentUser.getPhotoUrl()).into(displayImage);
            SyncMessage.setText(personEmail);
            SyncTitle.setText(displayName);
            displayImage.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.INVISIBLE);
        } else {
            defaultImage.setVisibility(View.VISIBLE);
            displayImage.setVisibility(View.INVISIBLE);
        }

        // The pill opens statistics after an interstitial for a signed-in user, otherwise the
        // login screen.
        SignIn.setOnClickListener(v -> {
            bsDialog.dismiss();
            if (mAuth.getCurrentUser() != null) {
                UnityAdsManager.showInterstitialAd(this);

                //Show Statistics Screen
                startActivity(new Intent(Timer_Screen.this, Statistics_Tabs.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                //Show Login Screen
                startActivity(new Intent(this, LoginScreen.class));
            }
        });

        listView.setAdapter(adapter);

        if (currentUser != null) {
            listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                switch (i) {
                    case 0:
                        bsDialog.dismiss();
                        myFirebaseHelper.showPreviousTasksDialog(this);
                        break;
                    case 1:
                        bsDialog.dismiss();
                        UnityAdsManager.showInterstitialAd(this);
                        startActivity(new Intent(this, Statistics_Tabs.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case 2:
                        bsDialog.dismiss();
                        startActivity(new Intent(this, Settings.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case 3:
                        bsDialog.dismiss();
                        showSupportDevelopmentDialog();
                        break;
                    case 4:
                        bsDialog.dismiss();
                        String appPackageName = getPackageName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + appPackageName));
                            startActivity(intent);

                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName));
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        bsDialog.dismiss();
                        showAboutDialog();
                        break;
                    case 6:
                        // The exit entry asks first while Stop is showing, the same rule as
                        // onBackPressed.
                        if (Stop.getVisibility() == View.VISIBLE) {
                            exitDialog();
                        } else {
                            cancelTimers();
                            finish();

                        }
                        break;
                }

            });

            //If user is not signed in
        } else {

            listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                switch (i) {
                    case 0:
                        bsDialog.dismiss();
                        // Show the Settings Screen
                        startActivity(new Intent(this, Settings.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        break;
                    case 1:
                        bsDialog.dismiss();
                        // Dialog to support the developer
                        showSupportDevelopmentDialog();

                        break;
                    case 2:
                        bsDialog.dismiss();
                        // Launch play store
                        String appPackageName = getPackageName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + appPackageName));
                            startActivity(intent);

                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName));
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        bsDialog.dismiss();
                        showAboutDialog();
                        break;
                    case 4:
                        if (Stop.getVisibility() == View.VISIBLE) {
                            exitDialog();
                        } else {
                            //Cancel all timers
                            cancelTimers();
                            //Exit the app
                            finish();
                        }
                        break;
                }

            });
        }
        bsDialog.show();
    }

    /**
     * Builds the menu rows: seven entries for a signed-in user with a verified email, five
     * otherwise. It runs again in onResume, so a sign-in made elsewhere shows up.
     */
    private void setUpMenuList() {
        dataModels = new ArrayList<>();

        if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().isEmailVerified()) {
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogPreviousTasks), R.drawable.ic_file_edit_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.str_statistics), R.drawable.ic_file_chart_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogSettings), R.drawable.ic_cog_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDSupportDevelopment), R.drawable.ic_heart_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogRate), R.drawable.ic_star_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogAbout), R.drawable.ic_information_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogExit), R.drawable.ic_exit_to_app));
        } else {
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogSettings), R.drawable.ic_cog_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDSupportDevelopment), R.drawable.ic_heart_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogRate), R.drawable.ic_star_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogAbout), R.drawable.ic_information_outline));
            dataModels.add(new Model_Bottom_Main_Menu(getString(R.string.bDialogExit), R.drawable.ic_exit_to_app));
        }
        adapter = new BottomDialogAdapter(dataModels, this);
    }

    /**
     * About dialog: Rate opens the store listing with a web fallback, Share opens a plain-text
     * chooser, and the icon dismisses.
     */
    @SuppressLint("SetTextI18n")
    private void showAboutDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        MaterialCardView rate = dialog.findViewById(R.id.cvRate);
        MaterialCardView share = dialog.findViewById(R.id.cvShare);
        ImageView dismiss = dialog.findViewById(R.id.ivDismiss);

        rate.setOnClickListener(view -> {
            String appPackageName = getPackageName();

            try {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + appPackageName));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName));
                startActivity(intent);
            }
        });

        share.setOnClickListener(view -> {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_short_app_name));
                String shareMessage = getString(R.string.str_app_recommendation) +
                        "https://play.google.com/store/apps/details?id=androidx.multidex\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share_via)));

            } catch (Exception e) {
            }


        });

        dismiss.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

    }

    /**
     * Wakes the screen if it is off: a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on and
     * a partial lock keeps the CPU up, each with a one-second timeout, and both are released at
     * once. ON_AFTER_RELEASE lets the screen stay on a while after the release.
     */
    public void turnScreenOn(Context mContext) {

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if (!pm.isInteractive()) { // if screen is not already on, turn it on (get wake_lock)
                @SuppressLint("InvalidWakeLockTag")
                @SuppressWarnings("deprecation")
                PowerManager.WakeLock focus_wake_lock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK), "focus:MyLock");
                focus_wake_lock.acquire(1000L);
                @SuppressWarnings("deprecation")
                PowerManager.WakeLock cpu_wake_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "focus:MyCpuLock");
                cpu_wake_lock.acquire(1000L);
                focus_wake_lock.release();
                cpu_wake_lock.release();
            }
        }
    }

    /**
     * Closes this activity and every activity below it in the task with the same affinity.
     */
    private void restartApp() {
        finishAffinity();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Colours only the part of the dialog window past the display height: the coloured layer is
     * inset from the top by that height, and the first layer is an empty GradientDrawable.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setNavigationBarColor(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Drawable d1 = new GradientDrawable();
            GradientDrawable d2 = new GradientDrawable();
            d2.setShape(GradientDrawable.RECTANGLE);
            d2.setColor(getResources().getColor(R.color.darkBlueBackground));
            Drawable[] layers = {d1, d2};
            LayerDrawable ld = new LayerDrawable(layers);
            ld.setLayerInsetTop(1, metrics.heightPixels);
            window.setBackgroundDrawable(ld);
        }
    }

    /**
     * Shows the purchase dialog built in initialize at 80% of the screen in each direction,
     * applying the size after show. The local tvMessage is the dialog's message view, not the
     * field of the same name.
     */
    private void showSupportDevelopmentDialog() {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);

        if (dialogPurchases.getWindow() != null) {
            dialogPurchases.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogPurchases.setCancelable(true);
            dialogPurchases.setCanceledOnTouchOutside(true);
        }

        Button btCheckPurchases = dialogPurchases.findViewById(R.id.btCheckPurchases);
        Button btRetry = dialogPurchases.findViewById(R.id.btCreate);
        TextView tvMessage = dialogPurchases.findViewById(R.id.tvDialogMessage);
        btRetry.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);

        dialogPurchases.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogPurchases.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * While Stop is showing, back asks through exitDialog; otherwise the timers are cancelled and
     * the screen closes with a fade.
     */
    @Override
    public void onBackPressed() {
        if (Stop.getVisibility() == View.VISIBLE) {
            exitDialog();
        } else {
            cancelTimers();
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public void onDestroy() {
        // Undoes initialize's registrations, so no preference or broadcast reaches a destroyed
        // screen.
        MyPrefs.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(stopTimerReceiver);
        unregisterReceiver(startReceiver);
        unregisterReceiver(shortBreakReceiver);
        String TaskName = taskName.getText().toString();
        SharedPreferences.Editor editor = MyPrefs.edit();
        editor.putString("pref_task_name", TaskName);
        editor.apply();
        //Cancel all notifications
        manager.cancel(NOTIFICATION_ID);

        //Dismiss Bottom Sheet if bottom sheet is out of bounds
        if (bsDialog != null) {
            bsDialog.dismiss();
        }
        // The countdown and the notification timers would outlive the screen and post again.
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Saves the task name on every pause, so it survives leaving the screen, and closes the menu
     * sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        String TaskName = taskName.getText().toString();
        SharedPreferences.Editor editor = MyPrefs.edit();
        editor.putString("pref_task_name", TaskName);
        editor.apply();
        //Dismiss Bottom Sheet if bottom sheet is out of bounds
        if (bsDialog != null) {
            bsDialog.dismiss();
        }
    }

    /**
     * Refreshes the idle text and the date checks whenever the screen comes back. A running
     * countdown overwrites the text on its next tick, within 10 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideNavigationBar();
        if (MyPrefs.getBoolean("chkbox_cust_sess", false)) {
            checkTimeText("Custom");
        } else {
            checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
            TimeText.setTextSize(COMPLEX_UNIT_PX, getApplication().getResources().getDimension(R.dimen.text_small));
        }
        //Check For Current Date, Reset Pie Chart Color To Let User Incur More Data (If A Different Date is Stored, it resets the Pie Chart Color)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        String savedDate = MyPrefs.getString("Today_Date", sdf.format(currentDate));
        // A new day resets the pie colour counter to 0 and the Pomodoro counter to 1.
        if (savedDate.equals(sdf.format(currentDate))) {
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putString("Today_Date", sdf.format(currentDate));
            editor.apply();
        } else {
            SharedPreferences.Editor editor = MyPrefs.edit();
            editor.putString("Today_Date", sdf.format(currentDate));
            editor.putInt("Color_Val", 0);
            editor.putInt("SessionCounter_Val", 1);
            editor.apply();
        }
        // Rebuilt so a sign-in made on another screen shows in the menu.
        setUpMenuList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pomodro_screen, menu);
        return true;
    }


    /**
     * The only handled item opens the menu sheet; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_open_bottom_sheet) {
            showBottomSheetDialogFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reacts to setting changes per key. Changing checkStr or the custom-session checkbox stops a
     * running countdown and passes it to SessionStopped with status 0; show_cust_dialog and
     * Custom_Time stop it without recording. Each of these branches puts the controls back to the
     * idle state.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //Restarts Service With a New Time, Also Update the SessionText Display To The new Time
        if (key.equals("checkStr")) {
            manager.cancel(NOTIFICATION_ID);
            if (myTimer != null) {
                myTimer.cancel();
                StopAnimation();

            }
            if (timer != null) {
                timer.cancel();
                SessionStopped(0);
                StopAnimation();
                progressBar.setProgress(1000000);
                checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
                fab.setVisibility(View.VISIBLE);
                Stop.setVisibility(View.INVISIBLE);
                Pause.setVisibility(View.INVISIBLE);
                Resume.setVisibility(View.INVISIBLE);
            } else {
                checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
            }
        }

        if (key.equals("pref_screen_alwayson")) {
            AlwaysOnStatus = MyPrefs.getBoolean("pref_screen_alwayson", false);
            if (AlwaysOnStatus) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (key.equals("chkbox_cust_sess")) {
            if (myTimer != null) {
                myTimer.cancel();
                StopAnimation();
            }
            if (sbTimer != null) {
                sbTimer.cancel();
                StopAnimation();
            }
            if (lbTimer != null) {
                lbTimer.cancel();
                StopAnimation();
            }
            if (timer != null) {
                timer.cancel();
                StopAnimation();
                SessionStopped(0);
            }
            progressBar.setProgress(1000000);
            fab.setVisibility(View.VISIBLE);
            Stop.setVisibility(View.INVISIBLE);
            Pause.setVisibility(View.INVISIBLE);
            Resume.setVisibility(View.INVISIBLE);
            if (MyPrefs.getBoolean("chkbox_cust_sess", false)) {
                checkTimeText("Custom");
            } else {
                checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
                TimeText.setTextSize(COMPLEX_UNIT_PX, getApplication().getResources().getDimension(R.dimen.text_small));
            }
        }

        if (key.equals("show_cust_dialog")) {
            if (myTimer != null) {
                myTimer.cancel();
                StopAnimation();

            }
            if (sbTimer != null) {
                sbTimer.cancel();
                StopAnimation();
            }
            if (lbTimer != null) {
                lbTimer.cancel();
                StopAnimation();
            }
            if (timer != null) {
                timer.cancel();
                StopAnimation();
            }
            // The progress values in these branches are clamped to the max, so each shows a full
            // bar.
            progressBar.setProgress(10000000);
            fab.setVisibility(View.VISIBLE);
            Stop.setVisibility(View.INVISIBLE);
            Pause.setVisibility(View.INVISIBLE);
            Resume.setVisibility(View.INVISIBLE);
            if (MyPrefs.getBoolean("chkbox_cust_sess", false)) {
                checkTimeText("Custom");
            } else {
                checkTimeText(MyPrefs.getString("checkStr", "25 Minutes"));
                TimeText.setTextSize(COMPLEX_UNIT_PX, getApplication().getResources().getDimension(R.dimen.text_small));
            }
        }

        // This branch leaves the display text alone; onResume sets it again when the screen comes
        // back.
        if (key.equals("Custom_Time")) {
            if (myTimer != null) {
                myTimer.cancel();
                StopAnimation();
            }
            if (sbTimer != null) {
                sbTimer.cancel();
                StopAnimation();
            }
            if (lbTimer != null) {
                lbTimer.cancel();
                StopAnimation();
            }
            if (timer != null) {
                timer.cancel();
                StopAnimation();
            }
            progressBar.setProgress(100000000);
            fab.setVisibility(View.VISIBLE);
            Stop.setVisibility(View.INVISIBLE);
            Pause.setVisibility(View.INVISIBLE);
            Resume.setVisibility(View.INVISIBLE);
        }

        // The two pref_background_visual blocks run in order: the first installs the background,
        // the second reads it back as an AnimationDrawable and sets the button tints, so the
        // second relies on the first having set the drawable.
        if (key.equals("pref_background_visual")) {

            String BgColorValue = MyPrefs.getString("pref_background_visual", "CrimRed");

            if (BgColorValue.equals("CrimRed")) {
                constraintLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_gradient_list));
                AnimationDrawable Animation = (AnimationDrawable) constraintLayout.getBackground();
                Animation.setEnterFadeDuration(2);
                Animation.setExitFadeDuration(4000);
                Animation.start();
            } else if (BgColorValue.equals("Midnight")) {
                constraintLayout.setBackgroundColor(Color.parseColor("#000000"));
            }
        }

        if (key.equals("pref_background_visual")) {
            String BgColorValue = MyPrefs.getString("pref_background_visual", "CrimRed");

            if (BgColorValue.equals("CrimRed")) {
                AnimationDrawable Animation = (AnimationDrawable) constraintLayout.getBackground();
                Animation.setEnterFadeDuration(2);
                Animation.setExitFadeDuration(4000);
                Animation.start();
                Pause.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
                Stop.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
                Resume.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
                fab.setBackgroundTintList(ColorStateList.valueOf(0x4D74201F));
            } else if (BgColorValue.equals("Midnight")) {
                constraintLayout.setBackgroundColor(Color.parseColor("#000000"));
                //when user changes color back te midnight
                Pause.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                Stop.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                Resume.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            }
        }

    }

    /**
     * Asks the consent library for the user's status. Personalized consent, or a user outside the
     * EEA, goes to showPersonalizedAds, which is empty; an unknown status inside the EEA or at an
     * unknown location loads the consent form. A failed update is ignored.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d("GDPR", "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d("GDPR", "Showing Non-Personalized ads");
                        break;
                    case UNKNOWN:
                        Log.d("GDPR", "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Builds a form offering personalized, non-personalized and ad-free choices and shows it once
     * it has loaded. If the privacy URL fails to parse, it stays null and the error is only
     * printed.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/privacy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (!userPrefersAdFree) {
                            // Only reached when the user did not choose ad-free; a
                            // non-personalized choice needs no action here.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    break;
                                default:
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    /**
     * Returns a Bundle with "npa" set to "1", the extra used to ask for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void showPersonalizedAds() {
        //Nothing to do at this point
    }

    /**
     * form is assigned only in requestConsent, hence the null check.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }
}
