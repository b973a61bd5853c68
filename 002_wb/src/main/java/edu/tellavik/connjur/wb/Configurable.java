package edu.tellavik.connjur.wb;

/** protocol for anything that can be configured into a node */
public interface Configurable {
	
    /**
     * Selects how the value is checked at run time: a fixed or changing range, a fixed or changing
     * list, a method, or no check.
     */
    enum ValidationType {
    	STATIC_RANGE,   DYNAMIC_RANGE,   STATIC_LIST,   DYNAMIC_LIST,    METHOD,   NONE
    }

	String XML_VALUE = "value";
	String XML_NAME = "name";
	String XML_DIMENSION = "dimension";
	
	/** @return true if object is a configuration expression
	 */
	boolean isExpression();

    /**
     * Java type of the configured value.
     */
    Class<?> dataType();

    /**
     * Determine validation rules at runtime.
     * Method calls are slow, but safer as object changes
     * @return not null
     * @see Flag
     */
    Flag flags();

	/** @return array of permissable values.
	 * Default is to return null
	 */
	public Object[] getList() throws IllegalStateException;

	/** Description what kind of validation is required.
	 * at run time
	 * @return
	 */
	ValidationType getValidationType();
	
	/** @return 0 if not dimensional, else 1,..  */
	int getDimension();
	
	/**
	 * Field name; it is also written as the XML name element for expressions.
	 */
	String getName();

	/** @return current value of field.  Must not be null
	 *   (return emptry string "" instead) */
	Object getValue();

	/** @return string for display.  Must not be null or ""
	 */
	Object getDisplayValue();
	
	Config.Translator getTranslator();

	String getUnits();

	/** @return true if use can modify value */
	boolean isEnabled();

	/**
	 * True if the field must be given a value.
	 */
	boolean isRequired();

	/** @return true if field is presented to user (does not include plumbing) */
	boolean isPrimitive();

	/** @return actor for target passed in, or actor that generated
	 * document which is target */
	Actor getActor();
}
