package edu.tellavik.connjur.wb.function;

/**
 * Function groups under which the actor tree lists the actors; see
 * {@link edu.tellavik.connjur.wb.annotation.FunctionGroup}.
 */
public enum FunctionalClassification {
    DOMAIN_CONVERSION("Domain conversion"),
    MATH_OPERATION("Math operation"),
    META_DATA_CORRECTION("Metadata correction");

    private final String label;

    private FunctionalClassification(String label) {
        this.label = label;
    }

    /** label shown in the actor tree */
    @Override
    public String toString() {
        return label;
    }
}
