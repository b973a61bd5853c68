package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bit mask of display attributes for one configuration field; the Config wraps it in a
 * {@link edu.tellavik.connjur.wb.Flag}. Bit 128 marks the field disabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Flags {
    long value();
}
