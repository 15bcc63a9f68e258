// Stand-in for Firebase Firestore (not served): a reference to one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;
    private final String id;

    /**
     * A missing document is skipped and the task still succeeds here; Firestore's update fails
     * instead.
     */
    DocumentReference(FirebaseFirestore db, String path, String id) {
        this.db = db;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = db.docs(path).get(id);
        if (fields != null) {
            data.forEach((key, value) -> fields.put(key, FirebaseFirestore.normalise(value)));
            db.changed();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        if (db.docs(path).remove(id) != null) {
            db.changed();
        }
        return Tasks.forResult(null);
    }
}
