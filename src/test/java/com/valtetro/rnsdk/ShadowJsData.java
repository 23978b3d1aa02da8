/*
 * Robolectric shadows that back React Native's native maps and arrays with a Java LinkedHashMap or
 * ArrayList. The writable shadows fill the collection, and the readable ones hand keys, values and
 * types back in the same order. The toString of either kind turns the collection, nested ones
 * included, into JSON text. Maps and arrays each follow the class chain Native, ReadableNative,
 * WritableNative, so a writable map or array can also be read.
 */
package com.valtetro.rnsdk;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native half of React Native's maps and arrays (the data the app hands to JS and
 * reads from it), which can't load on the JVM: each map or array keeps its entries in Java, so
 * what a bridge module resolves or sends can be read back, and its toString gives JSON.
 */
public final class ShadowJsData {

    private ShadowJsData() {
    }

    /**
     * Maps a stored value to the type JS sees. Numbers are only ever stored as Double, so ints put
     * through putInt also report Number. Any other value is a nested map if it is a
     * ReadableNativeMap, and is taken for an array otherwise.
     */
    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Double) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        }
        return value instanceof ReadableNativeMap ? ReadableType.Map : ReadableType.Array;
    }

    /** The JS type of each value, as the native side reports it. */
    static Object[] typesOf(java.util.Collection<Object> values) {
        // Iterates the values in their own order, so the i-th type lines up with the i-th key and
        // value that importKeys and importValues return.
        List<Object> types = new ArrayList<>();
        for (Object value : values) {
            types.add(typeOf(value));
        }
        return types.toArray();
    }

    static String json(Object value) {
        if (value instanceof String) {
            // Backslashes are doubled before quotes are escaped; otherwise the backslash added
            // before each quote would be doubled too. For example, a"b\ becomes "a\"b\\".
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        // Doubles print as 1.0, null prints as null, and nested maps and arrays print through
        // their shadowed toString.
        return String.valueOf(value);
    }

    @Implements(className = "com.facebook.react.bridge.NativeMap", isInAndroidSdk = false)
    public static class NativeMapShadow {
        /**
         * Insertion order keeps keys, values and JSON output aligned; putting an existing key
         * replaces its value but keeps its position.
         */
        final Map<String, Object> entries = new LinkedHashMap<>();

        @Implementation
        public String toString() {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                // A comma goes before every entry but the first: once anything follows the opening
                // brace the length exceeds 1, giving {"a":1.0,"b":"x"}.
                text.append(text.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return text.append('}').toString();
        }
    }

    @Implements(className = "com.facebook.react.bridge.ReadableNativeMap", isInAndroidSdk = false)
    public static class ReadableNativeMapShadow extends NativeMapShadow {
        @Implementation
        protected String[] importKeys() {
            return entries.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return entries.values().toArray();
        }

        @Implementation
        protected Object[] importTypes() {
            return typesOf(entries.values());
        }
    }

    @Implements(className = "com.facebook.react.bridge.WritableNativeMap", isInAndroidSdk = false)
    public static class WritableNativeMapShadow extends ReadableNativeMapShadow {
        @Implementation
        public void putBoolean(String key, boolean value) {
            entries.put(key, value);
        }

        @Implementation
        public void putDouble(String key, double value) {
            entries.put(key, value);
        }

        @Implementation
        public void putInt(String key, int value) {
            // Stored as a double, so reading it back and typeOf treat it like any other number.
            entries.put(key, (double) value);
        }

        @Implementation
        public void putNull(String key) {
            // The null value itself marks the entry, which typeOf reports as Null.
            entries.put(key, null);
        }

        @Implementation
        public void putString(String key, String value) {
            entries.put(key, value);
        }

        @Implementation
        protected void putNativeMap(String key, WritableNativeMap value) {
            entries.put(key, value);
        }

        @Implementation
        protected void putNativeArray(String key, WritableNativeArray value) {
            entries.put(key, value);
        }

        @Implementation
        protected void mergeNativeMap(ReadableNativeMap source) {
            // Copies the source's entries through its shadow, so source keys overwrite same-named
            // keys here; the source must be backed by one of these map shadows for the cast to
            // hold.
            entries.putAll(((NativeMapShadow) Shadow.extract(source)).entries);
        }
    }

    @Implements(className = "com.facebook.react.bridge.NativeArray", isInAndroidSdk = false)
    public static class NativeArrayShadow {
        final List<Object> items = new ArrayList<>();

        @Implementation
        public String toString() {
            StringBuilder text = new StringBuilder("[");
            for (Object item : items) {
                // Uses the same separator rule as maps, giving for example [1.0,"x",null].
                text.append(text.length() > 1 ? "," : "").append(json(item));
            }
            return text.append(']').toString();
        }
    }

    @Implements(className = "com.facebook.react.bridge.ReadableNativeArray", isInAndroidSdk = false)
    public static class ReadableNativeArrayShadow extends NativeArrayShadow {
        @Implementation
        protected Object[] importArray() {
            return items.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return typesOf(items);
        }
    }

    @Implements(className = "com.facebook.react.bridge.WritableNativeArray", isInAndroidSdk = false)
    public static class WritableNativeArrayShadow extends ReadableNativeArrayShadow {
        @Implementation
        public void pushNull() {
            items.add(null);
        }

        @Implementation
        public void pushBoolean(boolean value) {
            items.add(value);
        }

        @Implementation
        public void pushDouble(double value) {
            items.add(value);
        }

        @Implementation
        public void pushInt(int value) {
            // Same as putInt on maps: the int is stored as a double so it reads back and types as
            // a number.
            items.add((double) value);
        }

        @Implementation
        public void pushString(String value) {
            items.add(value);
        }

        @Implementation
        protected void pushNativeArray(WritableNativeArray value) {
            items.add(value);
        }

        @Implementation
        protected void pushNativeMap(WritableNativeMap value) {
            items.add(value);
        }
    }
}
