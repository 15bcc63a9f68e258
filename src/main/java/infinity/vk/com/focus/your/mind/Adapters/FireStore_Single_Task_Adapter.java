/*
 * Shows only each task document's title in an item_single_task row. Taps go through the base
 * class's clickable(), so the registered listener receives the tapped document's snapshot and
 * adapter position and can use them to pick that task.
 */
package infinity.vk.com.focus.your.mind.Adapters;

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
 * Titles of the user's previous tasks, to pick one for the next session.
 */
public class FireStore_Single_Task_Adapter extends FireStore_Base_Adapter<FireStore_Single_Task_Adapter.VHolder> {
    public FireStore_Single_Task_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull VHolder holder, int position, @NonNull Model_Tasks model) {
        // Only the title is bound; the other fields of the document are ignored by this list.
        holder.tvTitle.setText(model.getTaskTitle());
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // clickable() is applied once, when the holder is created, so holders that are rebound
        // with other documents never stack extra click listeners.
        return clickable(new VHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_task, parent, false)));
    }

    static class VHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        VHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvFireTaskTitle);
        }
    }
}
