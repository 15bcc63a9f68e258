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
 * The user's tasks with their total time. Each row's foreground slides over a delete background
 * when swiped.
 */
public class FireStore_Task_Adapter extends FirestoreRecyclerAdapter<Model_Tasks, FireStore_Task_Adapter.VHolder> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    public FireStore_Task_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    /**
     * Milliseconds as "Xh Ym", for example 5,400,000 ms gives "1h 30m".
     */
    static String hoursMinutes(long millis) {
        return millis / 3600000 + "h " + millis / 60000 % 60 + "m";
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void deleteItem(int position) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firebase_task, parent, false);
        VHolder holder = new VHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(getSnapshots().getSnapshot(position), position);
            }
        });
        return holder;
    }

    public static class VHolder extends RecyclerView.ViewHolder {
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
