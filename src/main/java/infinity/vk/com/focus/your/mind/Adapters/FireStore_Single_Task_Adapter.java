package infinity.vk.com.focus.your.mind.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.DocumentSnapshot;

import infinity.vk.com.focus.your.mind.Models.Model_Tasks;
import infinity.vk.com.focus.your.mind.R;

/**
 * Titles of the user's previous tasks, to pick one for the next session.
 */
public class FireStore_Single_Task_Adapter extends FirestoreRecyclerAdapter<Model_Tasks, FireStore_Single_Task_Adapter.VHolder> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    public FireStore_Single_Task_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull VHolder holder, int position, @NonNull Model_Tasks model) {
        holder.tvTitle.setText(model.getTaskTitle());
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_task, parent, false);
        VHolder holder = new VHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(getSnapshots().getSnapshot(position), position);
            }
        });
        return holder;
    }

    static class VHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        VHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvFireTaskTitle);
        }
    }
}
