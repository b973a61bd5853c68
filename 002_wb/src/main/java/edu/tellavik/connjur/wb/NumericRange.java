package edu.tellavik.connjur.wb;

/**
 * A numeric setting that may be limited to a range.
 *
 * @param <T> Integer or Float
 */
public interface NumericRange<T> {

    /**
     * @return true if the value is limited to a range
     */
    boolean hasRange();

    /**
     * @return the current range; a null bound is open
     * @throws IllegalStateException if there is no range
     */
    Actor.MinMax<T> getRange() throws IllegalStateException;

    /**
     * @return true if the value can be set directly
     */
    boolean supportsSet();
}
