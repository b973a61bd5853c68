package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes an enum field (or each slot of an enum array) of an actor a configuration setting. The
 * choices are the enum's constants unless a list method gives them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigEnum {
    Flags[] flags() default {};
    EnabledMethod[] enabled() default {};
    ListMethod[] listMethod() default {};

    /**
     * Names a public method of the actor returning the choices: {@code Object[] m()} for a scalar,
     * {@code Object[] m(int dimension)} (1-based) for an array slot.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface ListMethod {
        String value();
    }
}
