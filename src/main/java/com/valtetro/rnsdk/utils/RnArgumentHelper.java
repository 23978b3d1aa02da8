/*
 * Copies an object's fields into a React Native WritableMap by reflection, with each value stored
 * under its field name.
 */
package com.valtetro.rnsdk.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Field;

public class RnArgumentHelper {

    static public WritableMap objectToWritableMap(Object object) {
        WritableMap writableMap = Arguments.createMap();
        // The object must be non-null. Only fields declared on its own class are read, not
        // inherited ones. Fields of any type other than String, int, long or boolean are skipped.
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            System.out.println("Field Name: " + field.getName());
            System.out.println("Field Type: " + field.getType());
            // Needed so that private fields can be read. A field that still cannot be read is
            // caught below, logged and left out of the map.
            field.setAccessible(true);
            try {
                if (field.getType().equals(String.class)) {
                    writableMap.putString(field.getName(), (String) field.get(object));
                } else if (field.getType() == int.class) {
                    writableMap.putInt(field.getName(), (int) field.get(object));
                } else if (field.getType() == long.class) {
                    // WritableMap has no long setter, so long fields are stored as doubles. Values
                    // above 2^53 lose precision.
                    writableMap.putDouble(field.getName(), (long) field.get(object));
                } else if (field.getType() == boolean.class) {
                    writableMap.putBoolean(field.getName(), (boolean) field.get(object));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return writableMap;
    }
}
