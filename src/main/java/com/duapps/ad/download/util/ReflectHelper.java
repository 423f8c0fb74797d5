/*
 * Finds a field by name, including non-public fields declared in superclasses, and reads its
 * value, turning failures into null results.
 */
package com.duapps.ad.download.util;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReflectHelper {

    private static Field searchField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        if (clazz == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        Field field = null;

        try {
            // getField finds public fields, inherited ones included; when that fails, the declared
            // fields of the class and then each superclass are searched in turn.
            field = clazz.getField(fieldName);
            if (null != field) {
                return field;
            }

        } catch (Exception localException) {
        }

        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                // Made accessible so private or protected fields can be read by getFieldValue.
                field.setAccessible(true);
                return field;

            } catch (NoSuchFieldException localNoSuchFieldException) {
                clazz = clazz.getSuperclass();
            }
        }

        // Reached when no class up the chain declares the field; findField turns this into a null
        // result.
        throw new NoSuchFieldException();
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        Field field = null;

        try {
            field = searchField(clazz, fieldName);

        } catch (NoSuchFieldException e) {
        }
        return field;
    }

    public static Object getFieldValue(Field field, Object instance) {
        Object value = null;
        if (field != null) {
            try {
                // instance may be null for a static field; any failure is printed and null is
                // returned.
                value = field.get(instance);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return value;
    }

}
