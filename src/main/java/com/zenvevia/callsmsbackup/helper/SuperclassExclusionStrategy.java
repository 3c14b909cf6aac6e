package com.zenvevia.callsmsbackup.helper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Field;

public class SuperclassExclusionStrategy implements ExclusionStrategy {
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    public boolean shouldSkipField(FieldAttributes f) {
        String name = f.getName();
        return isFieldInSuperclass(f.getDeclaringClass(), name);
    }

    /**
     * Walks up the class hierarchy and checks whether
     * any superclass declares a field with the given name.
     *
     * @param subclass      The lowest subclass
     * @param fieldName The name of the field to look for
     * @return true if found, otherwise false
     */
    private boolean isFieldInSuperclass(Class<?> subclass, String fieldName) {
        Class<?> superclass = subclass.getSuperclass();
        Field field;

        while (superclass != null ) {
            field = getField(superclass, fieldName);

            if (field != null)
                return true;

            superclass = superclass.getSuperclass();
        }

        return false;
    }

    private Field getField(Class<?> theClass, String fieldName) {
        try {
            return theClass.getDeclaredField(fieldName);
        } catch (Exception e) {
            return null;
        }
    }
}
