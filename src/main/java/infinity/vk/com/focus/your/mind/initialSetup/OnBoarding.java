/*
 * Decides at start-up, from PrefManager's first-launch flag, whether to show the welcome pages or
 * go straight on. The pages are three ScreenItems fed to a ViewPager2. A page-change callback
 * relabels the button on the last page. The button either moves one page forward or, on the last
 * page, clears the flag and opens Timer_Screen. Both routes end this activity.
 */
package infinity.vk.com.focus.your.mind.initialSetup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import infinity.vk.com.focus.your.mind.Adapters.OnBoarding_Pager_Adapter;
import infinity.vk.com.focus.your.mind.Models.ScreenItem;
import infinity.vk.com.focus.your.mind.PrefManager;
import infinity.vk.com.focus.your.mind.R;
import infinity.vk.com.focus.your.mind.Timer_Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pages, shown on the first launch only; later launches go straight to Timer_Screen.
 */
public class OnBoarding extends AppCompatActivity {
    /**
     * Kept as a field so the button handler can clear the first-launch flag later.
     */
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Returns before setContentView, so a returning user never inflates this layout.
        if (!prefManager.isFirstTimeLaunch()) {
            launchTimerScreen();
            return;
        }
        setContentView(R.layout.activity_on_boarding);

        List<ScreenItem> screens = new ArrayList<>();
        screens.add(new ScreenItem(getString(R.string.onboarding_title_1), getString(R.string.onboarding_desc_1), R.drawable.timer_sand_full));
        screens.add(new ScreenItem(getString(R.string.onboarding_title_2), getString(R.string.onboarding_desc_2), R.drawable.coffee_full));
        screens.add(new ScreenItem(getString(R.string.onboarding_title_3), getString(R.string.onboarding_desc_3), R.drawable.ic_file_chart_outline));
        // With three screens this is 2; both the button label and the button action compare
        // against it.
        final int lastPage = screens.size() - 1;

        ViewPager2 vpOnBoarding = findViewById(R.id.vpOnBoarding);
        MaterialButton btNext = findViewById(R.id.btNext);
        vpOnBoarding.setAdapter(new OnBoarding_Pager_Adapter(screens));
        vpOnBoarding.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes as well as for moves made by the button, so the label matches
                // the page however it was reached.
                btNext.setText(position == lastPage ? R.string.str_get_started : R.string.str_next);
            }
        });

        btNext.setOnClickListener(v -> {
            int position = vpOnBoarding.getCurrentItem();
            // On page 0 or 1 a tap moves to page 1 or 2; on page 2 it ends the onboarding.
            if (position < lastPage) {
                vpOnBoarding.setCurrentItem(position + 1);
            } else {
                // Stored before leaving, so the next launch skips these pages.
                prefManager.setFirstTimeLaunch(false);
                launchTimerScreen();
            }
        });
    }

    private void launchTimerScreen() {
        startActivity(new Intent(this, Timer_Screen.class));
        // finish() removes this activity from the back stack, so pressing Back on Timer_Screen
        // does not return to the welcome pages.
        finish();
    }
}
