// Stand-in for Firebase's DataSnapshot: a value read from the in-memory tree; beans are read back with Jackson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderChild;

    DataSnapshot(String key, Object value, String orderChild) {
        this.key = key;
        this.value = value;
        this.orderChild = orderChild;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Beans are converted with Jackson here, so Jackson's naming rules and annotations apply,
        // whereas Firebase uses its own class mapper with annotations such as @PropertyName.
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(copy(value), valueType);
    }

    public DataSnapshot child(String path) {
        String[] segs = FirebaseDatabase.segments(path);
        return new DataSnapshot(segs[segs.length - 1], FirebaseDatabase.at(value, path), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(value, orderChild, 0).entrySet())
            list.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        return list;
    }

    private static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        if (v instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(copy(o));
            return list;
        }
        return v;
    }
}
