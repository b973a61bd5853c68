package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a public no-argument method of the actor returning the
 * {@link edu.tellavik.connjur.wb.Config.Translator} that converts the field's value for display.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TranslatorMethod {
    String value();
}
