/*
 * Drives the onboarding pager and the donation screen through Robolectric. It reads their
 * RecyclerView rows, the resources their drawables came from, and the toasts, dialogs and
 * activities they produce. The first test walks the three pages, taps the last button, then
 * relaunches to check that the first-launch flag was cleared. The second runs with ShadowBindOnce
 * and inline AsyncTasks, so the billing connection behaves as on a device without store billing.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import infinity.vk.com.focus.your.mind.initialSetup.OnBoarding;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingDonateTest {
    /**
     * A device connects a ServiceConnection once however often it is bound (LoadedApk drops a
     * repeated connection to the same binder); Robolectric connects it again on every bind.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowBindOnce extends ShadowContextImpl {
        /**
         * Connections that have already been bound once.
         */
        private final Set<ServiceConnection> bound = new HashSet<>();

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            // Set.add returns false for a repeat, so a repeated bind reports success without
            // reaching Robolectric and the connection is not notified again; only the first bind
            // goes through.
            return !bound.add(conn) || super.bindService(service, conn, flags);
        }
    }

    /**
     * findViewHolderForAdapterPosition only returns holders that are laid out, so a position off
     * screen must be scrolled to first, or this throws.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity a) {
        // Throws a NullPointerException if the activity started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsThePagesAndGetsStartedThenTheNextLaunchGoesStraightToTheTimer() {
        OnBoarding first = Robolectric.buildActivity(OnBoarding.class).setup().get();
        ViewPager2 pager = first.findViewById(R.id.vpOnBoarding);
        TextView next = first.findViewById(R.id.btNext);
        // ViewPager2 keeps its pages in an inner RecyclerView, which is its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(first.getString(R.string.onboarding_title_1), text(row(pages, 0), R.id.tvScreenTitle));
        assertEquals(first.getString(R.string.str_next), next.getText().toString());

        for (int page = 1; page <= 2; page++) {
            next.performClick();
            // Lets the scroll to the next page finish before the current item is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(first.getString(R.string.onboarding_title_3), text(row(pages, 2), R.id.tvScreenTitle));
        assertEquals(first.getString(R.string.onboarding_desc_3), text(row(pages, 2), R.id.tvScreenDescription));
        assertEquals(R.drawable.ic_file_chart_outline, image(row(pages, 2), R.id.ivScreenImg));
        assertEquals(first.getString(R.string.str_get_started), next.getText().toString());
        // Reaching the last page only relabels the button; nothing starts until it is tapped
        // again.
        assertNull(shadowOf(first).getNextStartedActivity());

        next.performClick();
        assertEquals(Timer_Screen.class.getName(), started(first));
        assertTrue(first.isFinishing());
        assertFalse(new PrefManager(first).isFirstTimeLaunch());

        // With the flag cleared, the second launch forwards to the timer and finishes without
        // inflating the pager.
        OnBoarding again = Robolectric.buildActivity(OnBoarding.class).setup().get();
        assertEquals(Timer_Screen.class.getName(), started(again));
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.vpOnBoarding));
    }

    @Test
    @Config(shadows = ShadowBindOnce.class)
    public void donationScreenListsNineItemsAndWithoutStoreBillingATapClosesIt() {
        // Runs AsyncTasks on the calling thread, so their results are in place once the looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity_Donate donate = Robolectric.buildActivity(Activity_Donate.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = donate.findViewById(R.id.rvRecycler);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Nine items in three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(donate.getString(R.string.itemCookie), text(row(grid, 0), R.id.tvItemTitle));
        assertEquals("US$0.99", text(row(grid, 0), R.id.tvItemDescription));
        assertEquals(R.drawable.cookie, image(row(grid, 0), R.id.ivItemThumb));
        // The last item stays off screen until scrolled to, so its holder would be missing.
        grid.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(donate.getString(R.string.itemPcUpgrade), text(row(grid, 8), R.id.tvItemTitle));
        assertEquals("$US20.00", text(row(grid, 8), R.id.tvItemDescription));
        assertEquals(R.drawable.headphones, image(row(grid, 8), R.id.ivItemThumb));

        View restore = donate.findViewById(R.id.btCheckPurchases);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        // Without billing, restoring purchases shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A completed purchase shows a dialog that cannot be cancelled and offers a restart.
        donate.onProductPurchased("00_cookie", null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(donate.getString(R.string.msgDonationComplete), text(done.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(donate.getString(R.string.txtRestart), text(done.getWindow().getDecorView(), R.id.btContinue));
        assertFalse(shadowOf(done).isCancelable());

        // Tapping an item without billing support finishes the screen and explains why in a toast.
        row(grid, 8).performClick();
        assertTrue(donate.isFinishing());
        assertEquals(donate.getString(R.string.noSupportPurchases), ShadowToast.getTextOfLatestToast());
    }
}
