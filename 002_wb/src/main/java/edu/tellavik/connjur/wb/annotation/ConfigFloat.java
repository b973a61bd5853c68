package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a float or Float field (or each slot of a Float array) of an actor a configuration
 * setting. At most one of the range and method elements is given; it decides how a new value is
 * checked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigFloat {
    RangeMethod[] rangeMethod() default {};
    FloatRange[] staticRange() default {};
    FloatMethod[] method() default {};
    Flags[] flags() default {};
    EnabledMethod[] enabled() default {};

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

    /**
     * Fixed range. validate "lbound" checks only the minimum and "ubound" only the maximum; any
     * other value checks both.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface FloatRange {
        float min() default -Float.MAX_VALUE;
        float max() default Float.MAX_VALUE;
        String validate() default "";
    }

    /**
     * Names a public validator of the actor: {@code ResultStatus m(Float value)} for a scalar,
     * {@code ResultStatus m(Float value, int dimension)} (1-based) for an array slot.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface FloatMethod {
        String value();
    }
}
