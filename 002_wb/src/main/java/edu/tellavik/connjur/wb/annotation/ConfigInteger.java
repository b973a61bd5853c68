package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes an int or Integer field (or each slot of an Integer array) of an actor a configuration
 * setting. At most one of the list and range elements is given; it decides how a new value is
 * checked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigInteger {
    ListMethod[] listMethod() default {};
    RangeMethod[] rangeMethod() default {};
    IntegerRange[] staticRange() default {};
    IntegerList[] staticList() default {};
    Flags[] flags() default {};
    EnabledMethod[] enabled() default {};

    /**
     * Names a public method of the actor returning the allowed values: {@code Object[] m()} for a
     * scalar, {@code Object[] m(int dimension)} (1-based) for an array slot.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface ListMethod {
        String value();
    }

    /**
     * Names a public method of the actor returning the current
     * {@link edu.tellavik.connjur.wb.Actor.MinMax} range: {@code m()} for a scalar, {@code m(int
     * dimension)} (1-based) for an array slot.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface RangeMethod {
        String value();
    }

    /** fixed list of allowed values */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface IntegerList {
        int[] value();
    }

    /**
     * Fixed range. validate "lbound" checks only the minimum and "ubound" only the maximum; any
     * other value checks both.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface IntegerRange {
        int min() default Integer.MIN_VALUE;
        int max() default Integer.MAX_VALUE;
        String validate() default "";
    }
}
