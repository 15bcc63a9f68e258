// Stand-in for Firebase Firestore (not served): one change between two results of a query.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    private DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public int getOldIndex() {
        return oldIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }

    /**
     * Removals, then modifications, then additions. Each index refers to the list as left by the
     * changes before it, so applying them in order turns before into after. Unchanged documents
     * keep their relative order, so only modified documents move.
     */
    static List<DocumentChange> diff(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> now = new HashMap<>();
        List<String> target = new ArrayList<>();
        for (QueryDocumentSnapshot d : after) {
            now.put(d.getId(), d);
            target.add(d.getId());
        }
        List<String> list = new ArrayList<>();
        Set<String> moving = new HashSet<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : before) {
            QueryDocumentSnapshot next = now.get(d.getId());
            if (next == null) {
                changes.add(new DocumentChange(Type.REMOVED, d, list.size(), -1));
                continue;
            }
            list.add(d.getId());
            if (!next.data.equals(d.data)) {
                moving.add(d.getId());
            }
        }
        for (QueryDocumentSnapshot d : before) {
            String id = d.getId();
            if (!moving.remove(id)) {
                continue;
            }
            int from = list.indexOf(id);
            list.remove(from);
            // Place it right after the nearest settled document that precedes it in the new result.
            int to = 0;
            for (int k = target.indexOf(id) - 1; k >= 0 && to == 0; k--) {
                if (!moving.contains(target.get(k))) {
                    to = list.indexOf(target.get(k)) + 1;
                }
            }
            list.add(to, id);
            changes.add(new DocumentChange(Type.MODIFIED, now.get(id), from, to));
        }
        Set<String> known = new HashSet<>(list);
        for (int i = 0; i < target.size(); i++) {
            if (!known.contains(target.get(i))) {
                changes.add(new DocumentChange(Type.ADDED, after.get(i), -1, i));
            }
        }
        return changes;
    }
}
