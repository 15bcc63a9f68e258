// Stand-in for Firebase Firestore (not served): a filtered, ordered view of one collection of the in-memory store.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final Predicate<Map<String, Object>> filter;
    private final Comparator<DocumentSnapshot> order;
    private final boolean newestFirst;
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, fields -> true, null, false, Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore db, String path, Predicate<Map<String, Object>> filter,
                  Comparator<DocumentSnapshot> order, boolean newestFirst, long limit) {
        this.db = db;
        this.path = path;
        this.filter = filter;
        this.order = order;
        this.newestFirst = newestFirst;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Object expected = FirebaseFirestore.normalise(value);
        // Objects.equals makes 1 and 1.0 differ here, unlike Firestore, which compares integers
        // and doubles by value.
        return new Query(db, path, filter.and(f -> f.containsKey(field) && Objects.equals(f.get(field), expected)),
                order, newestFirst, limit);
    }

    /**
     * Documents without the field are left out. Ties keep insertion order, newest first when
     * descending.
     */
    @SuppressWarnings("unchecked")
    public Query orderBy(String field, Direction direction) {
        Comparator<DocumentSnapshot> byField = (a, b) -> ((Comparable<Object>) a.get(field)).compareTo(b.get(field));
        if (direction == Direction.DESCENDING) {
            byField = byField.reversed();
        }
        return new Query(db, path, filter.and(f -> f.containsKey(field)),
                order == null ? byField : order.thenComparing(byField), direction == Direction.DESCENDING, limit);
    }

    public Query limit(long limit) {
        // The value is not checked here, unlike Firestore, which rejects a limit that is not
        // positive; here zero gives an empty result.
        return new Query(db, path, filter, order, newestFirst, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = results();
        return Tasks.forResult(new QuerySnapshot(documents, DocumentChange.diff(Collections.emptyList(), documents)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /**
     * Reports the current result now and again whenever a write changes it, each time on the main
     * thread and with the changes against the result this listener saw before.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        Runnable watch = new Runnable() {
            private List<QueryDocumentSnapshot> seen;

            @Override
            public void run() {
                List<QueryDocumentSnapshot> documents = results();
                List<DocumentChange> changes = DocumentChange.diff(seen == null ? Collections.emptyList() : seen, documents);
                if (seen != null && changes.isEmpty()) {
                    return;
                }
                seen = documents;
                QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (db.watches.contains(this)) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        };
        db.watches.add(watch);
        watch.run();
        return () -> db.watches.remove(watch);
    }

    List<QueryDocumentSnapshot> results() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.docs(path).entrySet()) {
            if (filter.test(e.getValue())) {
                documents.add(new QueryDocumentSnapshot(new DocumentReference(db, path, e.getKey()), e.getValue()));
            }
        }
        // Reversing before the stable sort puts ties newest first; Firestore instead breaks ties
        // by document ID.
        if (newestFirst) {
            Collections.reverse(documents);
        }
        if (order != null) {
            documents.sort(order);
        }
        return new ArrayList<>(documents.subList(0, (int) Math.min(limit, documents.size())));
    }
}
