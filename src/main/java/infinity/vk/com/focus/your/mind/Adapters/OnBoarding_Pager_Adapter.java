/*
 * Turns a list of ScreenItem into pages for a RecyclerView-based pager; each page inflates
 * item_on_boarding_page and shows the item's image resource, title and description. The list is
 * kept by reference and read on every call, so the count and content follow whatever it holds at
 * that moment.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import infinity.vk.com.focus.your.mind.Models.ScreenItem;
import infinity.vk.com.focus.your.mind.R;

import java.util.List;

/**
 * Pages of the welcome screens, one ScreenItem each (ViewPager2 pages fill the pager).
 */
public class OnBoarding_Pager_Adapter extends RecyclerView.Adapter<OnBoarding_Pager_Adapter.PageHolder> {
    /**
     * Not copied: the list is changed only by whoever passed it in, and a change made without a
     * notify call leaves the pager out of step.
     */
    private final List<ScreenItem> mScreens;

    public OnBoarding_Pager_Adapter(List<ScreenItem> screens) {
        mScreens = screens;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_on_boarding_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // The pager asks only for positions 0..getItemCount()-1, so this get does not go out of
        // range while the list is unchanged.
        ScreenItem screen = mScreens.get(position);
        holder.ivScreenImg.setImageResource(screen.getScreenImg());
        holder.tvScreenTitle.setText(screen.getTitle());
        holder.tvScreenDescription.setText(screen.getDescription());
    }

    @Override
    public int getItemCount() {
        // An empty list gives a pager with no pages.
        return mScreens.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView ivScreenImg;
        final TextView tvScreenTitle, tvScreenDescription;

        PageHolder(View itemView) {
            super(itemView);
            ivScreenImg = itemView.findViewById(R.id.ivScreenImg);
            tvScreenTitle = itemView.findViewById(R.id.tvScreenTitle);
            tvScreenDescription = itemView.findViewById(R.id.tvScreenDescription);
        }
    }
}
