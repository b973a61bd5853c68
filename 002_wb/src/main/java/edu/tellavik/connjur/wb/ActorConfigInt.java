package edu.tellavik.connjur.wb;

import java.lang.reflect.Field;

/**
 * An int or Integer setting, or one slot of an Integer array.
 */
public class ActorConfigInt extends ActorConfigNumeric<Integer> {

    public ActorConfigInt(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
    }

    /**
     * A fractional number is rounded, so a formula such as d/3 gives a whole number.
     */
    @Override
    protected Integer convert(Object value) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return (int) Math.round(((Number) value).doubleValue());
        }
        return Integer.valueOf(value.toString().trim());
    }

    @Override
    protected Class<?> paramType() {
        return Integer.class;
    }
}
