package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/**
 * this class increments a DataSetCoordinate object along a particular axis of interest, and then calls
 * the 'child' CoordinateAdvancer. It continues to do so until its increment limit is reached. 
 */

public class IndexAdvancer implements LinkedCoordinateAdvancer {

    /** an object that is called each time this object increments an element of the  DataSetCoordinates that
    * represents a numeric value of interest (index, origin, step, etc). So basically, Users of this class pass a sort of
    * "chain" of CoordinateAdvancers to tell the DataSet iterator object how best to iterate over the DataSet 
    */
    private CoordinateAdvancer child;

    /** which row of DataSetsCoordinates to increment */
    private final int dim;

    /** increment while the offset from the initial "index" is below this number */
    private final int incLimit;

    /** each step of "advance" increases the "index" element of the "dim" row
     * of DataSetCoordinates by this number */
    private final int incAmount;

    /**
     *  This constructor allows setting all members of the this
     * @param dimension which row of the data set coordinates to increment
     * @param incrementLimit increment to this value and then stop
     * @param incrementAmount what amount to increment each time
     * @param child what object to call after this one increments the "dim" row "index" element
     */

    @SuppressWarnings({"WeakerAccess"})
    public IndexAdvancer(int dimension, int incrementLimit, int incrementAmount, CoordinateAdvancer child)
    {
        // incrementAmount must be positive for advance to finish. A limit of zero or less means
        // the child is never called.
        dim = dimension;

        this.child = child;
        incLimit = incrementLimit;
        incAmount = incrementAmount;
    }


    /**
     * a version of the constructor with incAmount not included (defaults to 1)
     * see comments on  {@link IndexAdvancer#IndexAdvancer(int, int, int, CoordinateAdvancer)}
     */
    public IndexAdvancer(int dimension, int incrementLimit, CoordinateAdvancer child)
    {
        this(dimension, incrementLimit, 1,  child);
    }


    /**
     * increments the element "index" for the row "dim", calling the child advancer at each step,
     * then restores the initial index
     */
    public void advance(CoordinatesUser user, DataSetCoordinates coords) throws IOException, UnexpectedDataException {
        // The starting index is saved so the coordinate can be put back after the loop, leaving
        // the caller's view unchanged.
        int initial = coords.get(dim).index;
        // Example: limit 10 and amount 4 visit offsets 0, 4 and 8. Offsets stay below the limit
        // and never reach it.
        for (int i = 0; i < incLimit; i += incAmount) {
            coords.get(dim).index = initial + i;
            child.advance(user, coords);
        }
        // The index is restored only on normal return. An exception from the child leaves it at
        // the last offset.
        coords.get(dim).index = initial;
    }



    /** the child is applied once per step: offsets 0, incAmount, ... below incLimit */
    public int valuesAdvanced() {
        int steps = incLimit > 0 ? (incLimit + incAmount - 1) / incAmount : 0;
        return steps * child.valuesAdvanced();
    }

    @Override
    public IndexAdvancer clone() throws CloneNotSupportedException {
        IndexAdvancer copy = (IndexAdvancer) super.clone();
        copy.child = child.clone();
        return copy;
    }

    /** get link to next advancer
     */
    public CoordinateAdvancer getChild() {
        return child;
    }


    /** change the child to  parameter passed
     *
     * @param child object to use in place of existing child
     *
     */
    public void setChild(CoordinateAdvancer child) {
        this.child = child;
    }

    public String toString() {
        // Prints the whole chain, one advancer per line, outermost first. The child must be
        // non-null.
        return ("IndexAdvancer on dimension " + dim + " increments to " + incLimit + " by " + incAmount
                + " slower than " + CodeUtil.NEWLINE + child.toString() );
    }
}
