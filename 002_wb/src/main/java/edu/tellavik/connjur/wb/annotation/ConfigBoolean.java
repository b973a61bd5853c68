package edu.tellavik.connjur.wb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a boolean field (or each slot of a Boolean array) of an actor a configuration setting.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigBoolean {
    Flags[] flags() default {};
    EnabledMethod[] enabled() default {};
}
