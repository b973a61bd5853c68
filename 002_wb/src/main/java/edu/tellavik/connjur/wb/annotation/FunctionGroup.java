package edu.tellavik.connjur.wb.annotation;

import edu.tellavik.connjur.wb.function.FunctionalClassification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Function group of an actor class, under which the actor tree lists it; the first value is the
 * actor's group. Subclasses inherit it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface FunctionGroup {
    FunctionalClassification[] value();
}
