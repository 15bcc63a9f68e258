/*
 * Shows a list of Model_Purchase_Items in item_purchase rows with a thumbnail, title, category and
 * description. Each holder gets one click listener when it is created. A tap looks up the holder's
 * current adapter position and passes it, with the clicked view, to the listener set through
 * setOnItemClickListener. The item list is read in place, both for the count and for binding.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import infinity.vk.com.focus.your.mind.Models.Model_Purchase_Items;
import infinity.vk.com.focus.your.mind.R;

import java.util.List;

/**
 * Donation items: image, title, category and description. A row tap reports its position.
 */
public class Purchase_Item_RecyclerAdapter extends RecyclerView.Adapter<Purchase_Item_RecyclerAdapter.ViewHolder> {
    /**
     * Rows are inflated from this context instead of the parent's, so they take the theme of the
     * context passed to the constructor.
     */
    private final Context mContext;
    private final List<Model_Purchase_Items> mItems;
    /**
     * Optional; taps are dropped while it is null, and setting it after the rows exist still works
     * because the lambda reads the field when a tap happens.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Purchase_Item_RecyclerAdapter(Context context, List<Model_Purchase_Items> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_purchase, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The listener is attached once per created holder rather than in onBindViewHolder, so a
        // rebound row never collects duplicate listeners.
        view.setOnClickListener(v -> {
            // Read at tap time, so the position matches the current data even after the holder was
            // rebound; NO_POSITION, seen during removal or before layout, is skipped.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Model_Purchase_Items item = mItems.get(position);
        // getImageThumb() must return a drawable resource id.
        holder.ivThumb.setImageResource(item.getImageThumb());
        holder.tvTitle.setText(item.getTitle());
        holder.tvCategory.setText(item.getCategory());
        holder.tvDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvTitle, tvCategory, tvDescription;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivItemThumb);
            tvTitle = itemView.findViewById(R.id.tvItemTitle);
            tvCategory = itemView.findViewById(R.id.tvItemCategory);
            tvDescription = itemView.findViewById(R.id.tvItemDescription);
        }
    }
}
