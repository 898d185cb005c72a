// Plain stand-in for Firebase's DatabaseReference: a path into the in-memory tree of the
// stand-in FirebaseDatabase. setValue stores the value the way Firebase writes it: an object's
// public fields and getters become a node of its properties (null ones left out), maps become
// nodes, lists and leaves (strings, numbers, booleans) are kept, enums by name; null deletes.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase database;
    private final List<String> segments;

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, new ArrayList<String>(), path);
    }

    private DatabaseReference(FirebaseDatabase database, List<String> parent, String path) {
        this.database = database;
        this.segments = new ArrayList<>(parent);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
    }

    /**
     * Any segment text is accepted here; the real child() throws DatabaseException for a path
     * containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, segments, pathString);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int counter;
        synchronized (DatabaseReference.class) {
            if (now <= lastPushTime) {
                now = lastPushTime;
                pushCounter++;
            } else {
                lastPushTime = now;
                pushCounter = 0;
            }
            counter = pushCounter;
        }
        // Keys here are a dash, 13 digits of milliseconds and a 6-digit counter (time 42, counter
        // 3 gives -0000000000042000003); real push IDs encode the time in 8 characters and then
        // add 12 random ones.
        return child(String.format("-%013d%06d", now, counter));
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /** Real Firebase returns a Task; the stand-in's write is done at once. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object tree = toTree(value);
        synchronized (database) {
            // A leaf or list written to the root empties the database and keeps nothing here,
            // whereas real Firebase can hold a leaf value at the root.
            if (segments.isEmpty()) {
                database.root.clear();
                if (tree instanceof Map) {
                    database.root.putAll((Map<String, Object>) tree);
                }
                return;
            }
            Map<String, Object> node = database.root;
            for (String segment : segments.subList(0, segments.size() - 1)) {
                Object next = node.get(segment);
                if (!(next instanceof Map)) {
                    if (tree == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(segment, next);
                }
                node = (Map<String, Object>) next;
            }
            if (tree == null) {
                // Parents left empty stay as empty maps here, and an empty map is stored as one;
                // real Firebase never keeps an empty node.
                node.remove(getKey());
            } else {
                node.put(getKey(), tree);
            }
        }
    }

    Object storedValue() {
        synchronized (database) {
            Object value = database.root;
            for (String segment : segments) {
                if (!(value instanceof Map)) {
                    return null;
                }
                value = ((Map<?, ?>) value).get(segment);
            }
            return toTree(value);
        }
    }

    /** Copies a value into the stored form (see the comment at the top of this file). */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> node = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putProperty(node, String.valueOf(entry.getKey()), entry.getValue());
            }
            return node;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toTree(item));
            }
            return list;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    putProperty(node, field.getName(), field.get(value));
                }
            }
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                if (name.startsWith("get") && name.length() > 3) {
                    putProperty(node, decapitalize(name.substring(3)), method.invoke(value));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    putProperty(node, decapitalize(name.substring(2)), method.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return node;
    }

    private static void putProperty(Map<String, Object> node, String name, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(name, tree);
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public String toString() {
        return "DatabaseReference(/" + String.join("/", segments) + ")";
    }
}
