/*
 * Shared base for the Firestore-backed task lists. Subclasses pass each new view holder through
 * clickable(), which wires a row tap to the one listener set with setOnItemClickListener and hands
 * it the DocumentSnapshot at the tapped position. The static hoursMinutes() formats durations for
 * the subclasses' time columns.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.DocumentSnapshot;

import infinity.vk.com.focus.your.mind.Models.Model_Tasks;

/**
 * A Firestore list of tasks whose rows report a tap with their snapshot and position.
 */
public abstract class FireStore_Base_Adapter<VH extends RecyclerView.ViewHolder> extends FirestoreRecyclerAdapter<Model_Tasks, VH> {
    /**
     * Null until set; taps are dropped while it is null, and a listener set later still applies to
     * rows that already exist because the click lambda reads this field at tap time.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }

    FireStore_Base_Adapter(@NonNull FirestoreRecyclerOptions<Model_Tasks> options) {
        super(options);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds as "Xh Ym", for example 5,400,000 ms gives "1h 30m".
     */
    public static String hoursMinutes(long millis) {
        // Hours are whole by integer division and minutes are the remainder within the hour, with
        // no zero padding and any seconds dropped: 88,800,000 / 3,600,000 = 24 and 88,800,000 /
        // 60,000 = 1480, 1480 % 60 = 40, giving "24h 40m".
        return millis / 3600000 + "h " + millis / 60000 % 60 + "m";
    }

    VH clickable(VH holder) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not at bind time, so it follows later
            // inserts and removals; NO_POSITION, for a row being removed or not yet laid out, is
            // ignored.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(getSnapshots().getSnapshot(position), position);
            }
        });
        return holder;
    }
}
