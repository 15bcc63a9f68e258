/*
 * Checks the launch path end to end under Robolectric. The package's launcher intent must target
 * Splash, Splash must start OnBoarding and finish, and OnBoarding, on a fresh install, must show
 * its pager.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import infinity.vk.com.focus.your.mind.initialSetup.OnBoarding;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launcherStartsSplashWhichOpensTheWelcomePages() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the launcher activity declared for the package is anything other than Splash.
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // getNextStartedActivity only records the intent Splash started and does not run it, so
        // OnBoarding is built by hand from that intent below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoarding.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class, next).setup().get();
        // A visible pager shows that the first-launch branch ran, because a returning user's
        // launch leaves before setContentView.
        assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.vpOnBoarding).getVisibility());
    }
}
