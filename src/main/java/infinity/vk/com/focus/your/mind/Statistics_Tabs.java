/*
 * Puts two fragments in a ViewPager2, the charts page at position 0 and the tasks page at position
 * 1, and links the pager to the tab layout so that each tab gets its label and selects its page.
 */
package infinity.vk.com.focus.your.mind;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The statistics screen: the charts tab and the tasks tab. Both fragments close it when nobody is
 * signed in.
 */
public class Statistics_Tabs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_tabs);

        ViewPager2 vpStatistics = findViewById(R.id.vpStatistics);
        vpStatistics.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Any position other than 0 gives the tasks fragment; because getItemCount is 2,
                // that can only be position 1.
                return position == 0 ? new Fragment_Firebase_Charts() : new Fragment_Firebase_Tasks();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // attach() must come after setAdapter, because the mediator creates one tab per adapter
        // item; the lambda uses the same position numbering as createFragment.
        new TabLayoutMediator(findViewById(R.id.tlStatistics), vpStatistics, (tab, position) ->
                tab.setText(position == 0 ? R.string.str_tab_charts : R.string.str_tab_tasks)).attach();
    }
}
