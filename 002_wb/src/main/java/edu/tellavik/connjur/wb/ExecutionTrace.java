package edu.tellavik.connjur.wb;

import java.lang.reflect.Field;

import org.apache.commons.lang3.ClassUtils;

/**
 * Short descriptions of objects for log and error messages.
 */
public class ExecutionTrace {

    private ExecutionTrace() {
        // has only static methods
    }

    /**
     * @return class name without package and the object's identity hash, e.g. "Config@1b6d3586"
     */
    public static String ident(Object o) {
        if (o == null) {
            return "null";
        }
        return justClassName(o) + "@" + Integer.toHexString(System.identityHashCode(o));
    }

    /**
     * @return class name without package, "null" for null
     */
    public static String justClassName(Object o) {
        return ClassUtils.getShortClassName(o, "null");
    }

    /**
     * @return the field's type, declaring class and name, e.g. "int CircularShiftActor.numberPoints"
     */
    public static String describe(Field field) {
        if (field == null) {
            return "null field";
        }
        return field.getType().getSimpleName() + " " + field.getDeclaringClass().getSimpleName() + "." + field.getName();
    }
}
