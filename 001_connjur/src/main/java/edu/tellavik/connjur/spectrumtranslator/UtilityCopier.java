package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/**
 * Used by SpectrumTranslator to fetch the entire input dataset into memory
 * for out-of-order use for the sparse Bruker->Empty output.
 */
public class UtilityCopier implements CoordinatesUser {
    private final SwDataSet input;
    private final SwDataSet output;
    
    /** Creates a new UtilityCopier object.
     *
     * @param input input source for copying
     * @param output output destination for copying
     */
    public UtilityCopier(final SwDataSet input, final SwDataSet output) {
	this.input = input;
	this.output = output;
    }

	@Override
    public void apply(final DataSetCoordinates coords) throws IOException,
			 UnexpectedDataException {
		// Called once for every coordinate the advancer visits, so the output receives each
		// visited value at the same coordinates.
		output.set(coords, input.get(coords));
    }

}
