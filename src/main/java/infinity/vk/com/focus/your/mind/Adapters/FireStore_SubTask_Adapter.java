/*
 * Binds each session document of a task to an item_firebase_subtask row showing the session label,
 * a start–end time range and the time completed. Unlike the other Firestore adapters here, it
 * extends FirestoreRecyclerAdapter directly, so its rows have no click handling. It uses only the
 * static hoursMinutes() from FireStore_Base_Adapter.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import infinity.vk.com.focus.your.mind.Models.Model_Tasks;
import infinity.vk.com.focus.your.mind.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The sessions of one task: session number, start and end time, and the time completed.
 */
public class FireStore_SubTask_Adapter extends FirestoreRecyclerAdapter<Model_Tasks, FireStore_SubTask_Adapter.VHolder> {
    /**
     * One formatter per adapter, using a 12-hour clock with an AM/PM marker in the locale that is
     * default when the adapter is built; a later locale change is not picked up.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    public FireStore_SubTask_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull VHolder holder, int position, @NonNull Model_Tasks model) {
        holder.tvSessionNumber.setText(model.getSessionNumber());
        // Format.format takes a Date or a Number of epoch milliseconds, and any other type throws
        // IllegalArgumentException; a session from 14:05 to 14:30 shows as "02:05 PM - 02:30 PM"
        // in an English locale.
        holder.tvStartEnd.setText(timeFormat.format(model.getStartTime()) + " - " + timeFormat.format(model.getEndTime()));
        // completed is a duration in milliseconds, so 61,000 shows as "0h 1m" and anything under a
        // minute shows as "0h 0m".
        holder.tvSessionCompleted.setText(FireStore_Base_Adapter.hoursMinutes(model.getCompleted()));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No clickable() call here, so rows ignore taps.
        return new VHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firebase_subtask, parent, false));
    }

    static class VHolder extends RecyclerView.ViewHolder {
        final TextView tvSessionNumber, tvStartEnd, tvSessionCompleted;

        VHolder(View itemView) {
            super(itemView);
            tvSessionNumber = itemView.findViewById(R.id.tvSessionNumber);
            tvStartEnd = itemView.findViewById(R.id.tvStartEnd);
            tvSessionCompleted = itemView.findViewById(R.id.tvSessionCompleted);
        }
    }
}
