/*
 * Handles a Float setting, converting values from other types to Float.
 */
package edu.tellavik.connjur.wb;

import java.lang.reflect.Field;

/**
 * A float or Float setting, or one slot of a Float array.
 */
public class ActorConfigFloat extends ActorConfigNumeric<Float> {

    public ActorConfigFloat(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
    }

    @Override
    protected Float convert(Object value) {
        // Null and Float pass through unchanged. Other numbers are narrowed, so the Double 0.1
        // becomes the nearest float. Any other value is parsed from its trimmed text, so " 2.5 "
        // gives 2.5, and text that does not parse throws NumberFormatException.
        if (value == null || value instanceof Float) {
            return (Float) value;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.valueOf(value.toString().trim());
    }

    @Override
    protected Class<?> paramType() {
        return Float.class;
    }
}
