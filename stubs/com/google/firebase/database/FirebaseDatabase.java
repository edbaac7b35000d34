// Stand-in for Firebase Realtime Database: one in-memory tree per process, listeners called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    /**
     * Unknown properties are skipped silently here, where Firebase's class mapper logs a warning
     * naming the missing setter or field.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    /** One listener on one query; keeps what it last saw, to tell changes. */
    private static final class Registration {
        final Query query;
        final Object listener;
        Object lastValue;
        Map<String, Object> lastChildren;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * Paths are only split on slashes and empty segments dropped; Firebase throws on keys
     * containing '.', '#', '$', '[' or ']', but no key is checked here.
     */
    static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object at(Object node, String path) {
        for (String seg : segments(path)) {
            if (node instanceof Map) node = ((Map<?, ?>) node).get(seg);
            else if (node instanceof List && seg.matches("\\d+") && Integer.parseInt(seg) < ((List<?>) node).size())
                node = ((List<?>) node).get(Integer.parseInt(seg));
            else return null;
        }
        return node;
    }

    /** Firebase's form of a value: Long, Double, Boolean, String, HashMap, ArrayList; beans go through Jackson. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double)
            return value;
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(normalize(o));
            return list.isEmpty() ? null : list;
        }
        return normalize(MAPPER.convertValue(value, Map.class));
    }

    /** Copy-on-write: returns the node with value put at segs[i..], dropping emptied maps. */
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        HashMap<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    static void write(String path, Object value) {
        Object normalized = normalize(value);
        synchronized (FirebaseDatabase.class) {
            root = put(root, segments(path), 0, normalized);
            for (Registration r : registrations) {
                Object now = view(r.query);
                if (r.listener instanceof ValueEventListener) {
                    if (!Objects.equals(now, r.lastValue)) {
                        r.lastValue = now;
                        DataSnapshot snapshot = r.query.snapshot(now);
                        post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
                    }
                } else {
                    Map<String, Object> children = children(now, r.query.orderChild, r.query.limitLast);
                    diff(r, r.lastChildren, children);
                    r.lastChildren = children;
                }
            }
        }
    }

    private static void diff(Registration r, Map<String, Object> before, Map<String, Object> after) {
        ChildEventListener l = (ChildEventListener) r.listener;
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue(), null);
                post(r, () -> l.onChildRemoved(s));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue(), null);
            String prev = previous;
            if (!before.containsKey(e.getKey())) post(r, () -> l.onChildAdded(s, prev));
            else if (!Objects.equals(before.get(e.getKey()), e.getValue())) post(r, () -> l.onChildChanged(s, prev));
            previous = e.getKey();
        }
    }

    /** The value a query sees: the node, or its ordered and limited children. */
    static Object view(Query q) {
        Object value = at(root, q.path);
        if (q.orderChild == null && q.limitLast == 0) return value;
        Map<String, Object> children = children(value, q.orderChild, q.limitLast);
        return children.isEmpty() ? null : children;
    }

    /** Children in Firebase order: by key, or by the given child's value then key; the last ones only if limited. */
    static LinkedHashMap<String, Object> children(Object value, String orderChild, int limitLast) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (value instanceof Map) entries.addAll(((Map<String, Object>) value).entrySet());
        else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) != null) entries.add(new java.util.AbstractMap.SimpleEntry<>(String.valueOf(i), list.get(i)));
        }
        entries.sort((a, b) -> {
            int c = orderChild == null ? 0 : compareValues(at(a.getValue(), orderChild), at(b.getValue(), orderChild));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        });
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        int from = limitLast > 0 ? Math.max(0, entries.size() - limitLast) : 0;
        for (Map.Entry<String, Object> e : entries.subList(from, entries.size())) result.put(e.getKey(), e.getValue());
        return result;
    }

    /**
     * Only keys of up to nine digits count as numbers here, so a ten-digit key within int range
     * sorts as a string, though Firebase orders every key that parses as a 32-bit integer
     * numerically and ahead of other keys.
     */
    private static int compareKeys(String a, String b) {
        boolean ia = a.matches("-?\\d{1,9}"), ib = b.matches("-?\\d{1,9}");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        if (ia != ib) return ia ? -1 : 1;
        return a.compareTo(b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Runs on the main looper, and only while the listener is still registered (null: always). */
    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseDatabase.class) {
                if (r != null && !registrations.contains(r)) return;
            }
            event.run();
        });
    }

    static void addValueListener(Query q, ValueEventListener l, boolean once) {
        synchronized (FirebaseDatabase.class) {
            Object now = view(q);
            Registration r = null;
            if (!once) {
                r = new Registration(q, l);
                r.lastValue = now;
                registrations.add(r);
            }
            DataSnapshot snapshot = q.snapshot(now);
            post(r, () -> l.onDataChange(snapshot));
        }
    }

    static void addChildListener(Query q, ChildEventListener l) {
        synchronized (FirebaseDatabase.class) {
            Registration r = new Registration(q, l);
            r.lastChildren = children(view(q), q.orderChild, q.limitLast);
            registrations.add(r);
            diff(r, new HashMap<>(), r.lastChildren);
        }
    }

    static void removeListener(String path, Object l) {
        synchronized (FirebaseDatabase.class) {
            registrations.removeIf(r -> r.listener == l && r.query.path.equals(path));
        }
    }
}
