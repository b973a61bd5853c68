package edu.tellavik.connjur.spectrumtranslator;

/**
 * Ordering class presents an enum-like set of ordering types for stored data
 */

public class Ordering {
    private String identificationName;

    /**
     * Equality depends only on the name, so two instances with the same name are equal.
     */
    protected Ordering(String name) {
        this.identificationName = name;
    }


    /**
     * data stored as real points only
     */
    public static final Ordering REAL = new Ordering("REAL");


    /**
     * data stored as (in pairs) interleaved in each dimension.
     * Example with 2 dimensions (this example uses just numbers, but in reality they
     * would be matched real/imaginary data right after each other :
     * (0,1) (0,2) .. (0,9) (1, 1) (1, 2) ...
     */
    public static final Ordering INTERLEAVED = new Ordering("INTERLEAVED");

    /**
     * data is stored as matched pairs
     */
    public static final Ordering COMPLETE = new Ordering("COMPLETE");


    public boolean equals(Object obj) {
        if (!(obj instanceof Ordering)) return false;
        Ordering other = (Ordering) obj;
        // equals(Ordering) is chosen because other is typed Ordering, so this call does not
        // recurse.
        return equals(other);
    }

    public boolean equals(Ordering other) {
        return identificationName.equals(other.identificationName);
    }

    public int hashCode() {
        return identificationName.hashCode();
    }

    public String toString() {
        return name();
    }

    public String name() {
        return identificationName;
    }
}
