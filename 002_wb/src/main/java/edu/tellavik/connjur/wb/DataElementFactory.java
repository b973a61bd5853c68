/*
 * Plugs this package into DataSetFactory when the class loads, also forcing DataDimension to
 * register its creator. It builds SweepWidthDataElement sets whose dimensions sit at the index
 * each descriptor names, whatever order they arrive in.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;

/** Factory for creating {@link edu.tellavik.connjur.spectrumtranslator.SwDataSet} */  

public class DataElementFactory implements DataSetFactory.Implementation {

	static {
		DataSetFactory.setImplementation(new DataElementFactory());
		DataDimension.init();
	}
	
	public static void init() { /* causes static block to execute */}
	
	/** {@inheritDoc} */
	public SwDataSet create(DimInfo[] dimData,DataControl dataControl) {
		int n = dimData.length;
		DataDimension[] ordered = new DataDimension[n];
		boolean[] present = new boolean[n];
		for (int i=0; i < n; ++i) {
			DataDimension dd = new DataDimension();
			dd.copy(dimData[i]);
			ordered[dd.getDimension()] = dd;
			present[dd.getDimension()] = true;
		}
		// Each index 0..n-1 must be filled: descriptors naming dimensions 1,1 leave slot 0 empty
		// and are rejected.
		for (int i=0; i < n; ++i) {
			if (!present[i]) {
				throw new IllegalArgumentException("Dimension " + i + " not present");
			}
		}
		return new SweepWidthDataElement(ordered, dataControl.get());
	}

}
