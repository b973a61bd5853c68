package edu.tellavik.connjur.spectrumtranslator;

/** Interface for contents of a data set split into various
 * endianesses.
 */
public interface DataSource {
    /** Returns a particular value in the flat file area.
     *
     * @param coords coordinates specifying a particular value; elements in
     * <code>coords</code> must be in the range [0, aSize_i)
     *
     * @return the value indicated by the coordinates
     */
    float get(DataSetCoordinates coords);
    /** Returns number of dimensions of the data.
     *
     * @return dimension of the represented data
     */
    int getNumberDimensions();
}
