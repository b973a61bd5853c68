package edu.tellavik.connjur.spectrumtranslator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates how long fields are. All fields should get one of these. Fields
 * that are null in the header should still get a FieldLength, and can be
 * written by a call of dummyWrite().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldLength {
	/**
	 * Explains length of this field.
	 */
	public int value();
}
