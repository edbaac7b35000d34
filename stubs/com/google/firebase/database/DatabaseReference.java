// Stand-in for Firebase's DatabaseReference: a path in the in-memory tree that can be written and removed.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        String sub = String.join("/", FirebaseDatabase.segments(pathString));
        return new DatabaseReference(path.isEmpty() ? sub : sub.isEmpty() ? path : path + "/" + sub);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }
}
