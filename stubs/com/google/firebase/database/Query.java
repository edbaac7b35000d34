// Stand-in for Firebase's Query: a path in the in-memory tree, optionally ordered by a child and limited to the last n children.
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderChild;
    final int limitLast;

    Query(String path, String orderChild, int limitLast) {
        this.path = path;
        this.orderChild = orderChild;
        this.limitLast = limitLast;
    }

    DataSnapshot snapshot(Object value) {
        String[] segs = FirebaseDatabase.segments(path);
        return new DataSnapshot(segs.length == 0 ? null : segs[segs.length - 1], value, orderChild);
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, limitLast);
    }

    public Query orderByKey() {
        return new Query(path, null, limitLast);
    }

    /**
     * A limit of zero or less means no limit here, and a later limit replaces the earlier one;
     * Firebase throws in both cases.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderChild, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addValueListener(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addValueListener(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }
}
