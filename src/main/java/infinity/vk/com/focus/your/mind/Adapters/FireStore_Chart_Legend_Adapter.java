/*
 * Binds each task document to a legend row showing a colour swatch, the task title and its total
 * time as "Xh Ym". The swatch colour is chosen by using the task's colorID as an index into
 * COLORS. Rows are made tappable through the base class's clickable(), so the registered
 * item-click listener receives the row's snapshot and position.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import infinity.vk.com.focus.your.mind.Models.Model_Tasks;
import infinity.vk.com.focus.your.mind.R;

/**
 * Legend of the statistics pie chart: each task's colour, title and total time.
 */
public class FireStore_Chart_Legend_Adapter extends FireStore_Base_Adapter<FireStore_Chart_Legend_Adapter.VHolder> {
    /**
     * The same palette, in the same order, as Fragment_Firebase_Charts.addColors(): colorID is an
     * index into it, so a row and its slice share a colour.
     */
    private static final String[] COLORS = {"#82B926", "#a276eb", "#6a3ab2", "#666666", "#FFFF00",
            "#3C8D2F", "#FA9F00", "#FF0000", "#256422", "#FA9F00", "#F25F5C", "#9C27B0", "#E040FB",
            "#7C4DFF", "#3C5EA7", "#7885CA", "#455A64", "#607D8B", "#6889FF", "#2196F3", "#33B679",
            "#009688"};

    public FireStore_Chart_Legend_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull VHolder holder, int position, @NonNull Model_Tasks model) {
        // colorID must lie in 0..21, because any other value throws
        // ArrayIndexOutOfBoundsException. For example, colorID 2 gives "#6a3ab2" and colorID 5
        // gives "#3C8D2F", the same colours the matching pie slices get.
        holder.vLegendColor.setBackgroundColor(Color.parseColor(COLORS[model.getColorID()]));
        holder.tvTitle.setText(model.getTaskTitle());
        // The total is in milliseconds; 1,800,000 ms shows as "0h 30m".
        holder.tvHours.setText(hoursMinutes(model.getTotalTimeWorked()));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Making the holder clickable here, once per holder, means a recycled holder keeps a
        // single listener instead of gaining a new one on every bind.
        return clickable(new VHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_legend, parent, false)));
    }

    /**
     * Finds the three views once per inflated row, so each bind only sets their values.
     */
    static class VHolder extends RecyclerView.ViewHolder {
        final View vLegendColor;
        final TextView tvTitle, tvHours;

        VHolder(View itemView) {
            super(itemView);
            vLegendColor = itemView.findViewById(R.id.vLegendColor);
            tvTitle = itemView.findViewById(R.id.tvFireTaskTitle);
            tvHours = itemView.findViewById(R.id.tvHours);
        }
    }
}
