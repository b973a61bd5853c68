/*
 * Extends the shared metadata correction with one Quad per dimension, each built from that
 * dimension's info and its data mode. The options method offers, as choices for a dimension, only
 * the Quad values whose mode equals that dimension's collection mode. The chosen Quad is applied
 * to the output DimData after the base fields.
 */
package edu.tellavik.connjur.wb.mdc;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit.Quad;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;

import java.util.ArrayList;

public class MetaDataRowlandN extends MetaDataCorrectionN {

    @ConfigEnum(listMethod=@ConfigEnum.ListMethod("options"))
    private Quad[] quad;
    
	protected MetaDataRowlandN(int dims) {
		super(dims);
		quad = new Quad[numDim];
	}

	public Quad[] getQuad() {
		return quad;
	}

	@Override
	protected void readDimension(DimInfo di, int d) {
		super.readDimension(di, d);
		quad[d] = Quad.construct(di, di.getDataMode());
	}

	@Override
	public void acceptInput(DataElement dataElement) {
		super.acceptInput(dataElement);
	}
	
	/**
	 * Builds each quad as soon as the elements are connected, so updateDimension has a non-null
	 * Quad even before acceptInput rebuilds them through readDimension.
	 */
	@Override
	public void connect(DataElement input, DataElement output) {
		super.connect(input, output);
		for (int d = 0; d < numDim; d ++) {
		    DimInfo di = inputDataElement.getDataByDim(d);
		    quad[d] = Quad.construct(di, di.getDataMode());
		}
	}

	/**
	 * d arrives one-based and is decremented, so options(1) reads dimension 0. The result may be
	 * empty if no Quad matches the mode.
	 */
	public Quad[] options(int d) {
	    d --;
	    ExperimentalCollectionMode mode = inputDataElement.getDataByDim(d).getDataMode();
	    ArrayList<Quad> list = new ArrayList<Quad>(Quad.values().length);
	    for (Quad q: Quad.values()) {
	        if (q.getMode() == mode) { list.add(q); }
	    }
	    return list.toArray(new Quad[list.size()]);
	}
	
	@Override
	protected void updateDimension(DimData dd, int d) {
		super.updateDimension(dd, d);
		// Depends on quad[d] having been set by connect or readDimension; otherwise this call
		// fails on a null entry.
		quad[d].setDimData(dd);
	}

	@Override
	public String getDescription() {
		return "Adjust MetaData (Rowland toolkit syntax)";
	}
	
	
}
