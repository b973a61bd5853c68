package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a public method of the actor that tells whether the field may be edited: {@code boolean
 * m()} for a scalar field, {@code boolean m(int dimension)} (1-based) for an array slot.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface EnabledMethod {
    String value();
}
