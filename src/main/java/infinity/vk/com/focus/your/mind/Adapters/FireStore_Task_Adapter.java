/*
 * Lists the user's task documents with their title and total time, and makes rows tappable through
 * clickable(). It also exposes deleteItem() and each row's foreground view so a swipe handler can
 * slide the row and then remove the underlying document.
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
 * The user's tasks with their total time. Each row's foreground slides over a delete background
 * when swiped.
 */
public class FireStore_Task_Adapter extends FireStore_Base_Adapter<FireStore_Task_Adapter.VHolder> {
    public FireStore_Task_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    public void deleteItem(int position) {
        // Deletes the document through its reference rather than from the local list; the row
        // disappears only when the Firestore listener delivers the removal. The position must
        // index the current snapshot list, or getSnapshot throws.
        getSnapshots().getSnapshot(position).getReference().delete();
    }

    @Override
    protected void onBindViewHolder(@NonNull VHolder holder, int position, @NonNull Model_Tasks model) {
        holder.tvTitle.setText(model.getTaskTitle());
        holder.tvHours.setText(hoursMinutes(model.getTotalTimeWorked()));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return clickable(new VHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firebase_task, parent, false)));
    }

    public static class VHolder extends RecyclerView.ViewHolder {
        /**
         * Public so a swipe callback outside this package can move this view while the delete
         * background behind it stays in place.
         */
        public final View viewForeground;
        final TextView tvTitle, tvHours;

        VHolder(View itemView) {
            super(itemView);
            viewForeground = itemView.findViewById(R.id.viewForeground);
            tvTitle = itemView.findViewById(R.id.tvFireTaskTitle);
            tvHours = itemView.findViewById(R.id.tvHours);
        }
    }
}
