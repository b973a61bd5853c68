package edu.tellavik.connjur.spectrumtranslator;

/**
 * a CoordinateAdvancer that can call other CoordinateAdvancers
 *
 * Allows setting the value it will call and getting the advancer it will call
 */
public interface LinkedCoordinateAdvancer extends CoordinateAdvancer{
    /**
     * sets the advancer that this advancer will rely on to make data points
     *
     * @param child the advancer that this advancer will use
     */
    public void setChild(CoordinateAdvancer child);

    /**
     * get the child used by this object to enter the actual data  values
     */
    public CoordinateAdvancer getChild();
}
