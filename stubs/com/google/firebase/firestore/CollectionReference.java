// Stand-in for Firebase Firestore (not served): a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path, documentPath);
    }

    /**
     * Stores the properties read through the object's public getters; a null @ServerTimestamp
     * property gets the write time.
     */
    public Task<DocumentReference> add(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Method m : data.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || m.getParameterCount() > 0
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                Object value = m.invoke(data);
                if (value == null && (m.isAnnotationPresent(ServerTimestamp.class)
                        || isServerTimestampField(data.getClass(), property))) {
                    // Uses the device clock, unlike Firestore, where the server fills in the
                    // timestamp.
                    value = new Date();
                }
                fields.put(property, FirebaseFirestore.normalise(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        db.docs(path).put(id, fields);
        db.changed();
        // The task is already complete when returned, unlike Firestore, where add completes only
        // after the write is acknowledged.
        return Tasks.forResult(document(id));
    }

    private static boolean isServerTimestampField(Class<?> type, String property) {
        java.lang.reflect.Field field = DocumentSnapshot.field(type, property);
        return field != null && field.isAnnotationPresent(ServerTimestamp.class);
    }
}
