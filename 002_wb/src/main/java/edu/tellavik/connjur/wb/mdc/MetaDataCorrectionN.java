/*
 * Abstract base for actors that copy each dimension's metadata from an input data element into
 * editable arrays and write those arrays onto the output element. connect stores the input and
 * output elements, and acceptInput then fills every array through readDimension. Setters change
 * single entries, and updateOutput pushes all entries through updateDimension onto the output's
 * DimData. Subclasses override readDimension and updateDimension to carry extra fields, calling
 * super first. subExecute passes the fids through unchanged and applies the edited metadata.
 * canProcess accepts only the first data whose dimension count matches numDim.
 */
package edu.tellavik.connjur.wb.mdc;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.Function;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.actor.DimensionActor;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.function.FunctionalClassification;
import edu.tellavik.connjur.wb.function.NotWorkflow;

@FunctionGroup(value=FunctionalClassification.META_DATA_CORRECTION)
public abstract class MetaDataCorrectionN extends DimensionActor implements  NotWorkflow, Function {

	public static final String WIKI = "Metadata correction";
    /**
     * Fixes the length of every per-dimension array, so valid indices are 0 to numDim - 1
     * throughout.
     */
    protected final int numDim;
    @SuppressWarnings("unused")
	@ConfigString(flags=@Flags(128L))
    private String[] descript; 
    @SuppressWarnings("unused")
    @ConfigEnum
    private AnalysisDomain[] domain;
    @Units("Hz")
    @ConfigFloat
    private Float[] sweepWidth;
    @ConfigFloat
    private Float[] spectralFrequency;
    @SuppressWarnings("unused")
    @ConfigString
    private String[] name;
    @Units("carrier")
    @ConfigFloat
    private Float[] carrierPPM;
    @ConfigFloat
    private Float[] zeroOrderPhase;
    @ConfigFloat
    private Float[] firstOrderPhase;
    @Units("Hz")
    @ConfigFloat
    private Float[] firstScalePoint;
    @ConfigBoolean
    private Boolean[] negateImaginaries;
    /**
     * Works as a trigger rather than stored state: getUpdate always reports false, and any value
     * given to setUpdate pushes the current configuration to the output with a data-change
     * notification.
     */
    @ConfigBoolean(flags=@Flags(11L))
    private Boolean update;
     
    /**
     * All arrays are sized to dims and hold nulls until acceptInput reads an input element.
     */
    public MetaDataCorrectionN(int dims) {
        super();
        numDim = dims;
        descript = new String[numDim];
        domain = new AnalysisDomain[numDim];
        sweepWidth = new Float[numDim];
        spectralFrequency = new Float[numDim];
        name = new String[numDim];
        carrierPPM = new Float[numDim];
        zeroOrderPhase = new Float[numDim];
        firstOrderPhase = new Float[numDim];
        firstScalePoint = new Float[numDim];
        negateImaginaries = new Boolean[numDim];
        super.setProcessState(Actor.ProcessState.WAITING_START);
        canProcessNonUniform = true;
    }


    @Override
    public Actor getActor() {
        return this;
    }
    
    
    public AnalysisDomain[] getDomain() {
        return domain;
    }

    /**
     * Rebuilds every entry on each call, using a size of 0 when no input is connected. For
     * example, dimension index 1 named N with 512 points and a sweep width of 8000.0 gives "2: N:
     * 512 points, SW: 8000.0". A null name or width appears as "null".
     */
    public String[] getDescript() {
        for (int d = 0; d < numDim; d ++) {
            int size = 0;
            if (inputDataElement != null) {
                size = inputDataElement.getDataByDim(d).getSize();
            }
            descript[d] = Integer.toString(d + 1) + ": " + name[d] + ": " + size + " points, SW: " + sweepWidth[d] ;
        }
        return descript;
    }


    public Float[] getSweepWidth() {
        return sweepWidth;
    }

    /**
     * d is zero-based. This only notifies listeners of a configuration change; the output is
     * unchanged until updateOutput runs.
     */
    public void setSweepWidth(int d, Float width) {
        sweepWidth[d] = width;
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }

    public Float[] getSpectralFrequency() {
        return spectralFrequency;
    }



    public String[] getName() {
        return name;
    }

    public void setName(int d, String label) {
        name[d] = label;
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }

    public Float[] getCarrierPPM() {
        return carrierPPM;
    }

    
    public Float[] getZeroOrderPhase() {
        return zeroOrderPhase;
    }


    public Float[] getFirstOrderPhase() {
        return firstOrderPhase;
    }

    public Float[] getFirstScalePoint() {
        return firstScalePoint;
    }

    public Boolean[] getNegateImaginaries() {
        return negateImaginaries;
    }
  


    /**
     * Lets subclasses signal new data to listeners without touching the arrays.
     */
    protected void dataChanged() {

        notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
    }
    
    public Boolean getUpdate() { return false; }
    public void setUpdate(Boolean update) {
        updateOutput(true);
    }
    
//==================================
// Changes to input data elements
//==================================   
    
    protected void readDimension(DimInfo di, int d) {
        // Passes the one-based dimension number, so array index 0 maps to 1.
        descript[d] = (String) internalToUser(d + 1);
        carrierPPM[d] = di.getCarrierPPM();
        domain[d] = di.getAnalysisDomain();
        firstOrderPhase[d] = di.getFirstOrderPhase();
        firstScalePoint[d] = di.getFirstScalePoint();
        name[d] = di.getName();
        negateImaginaries[d] = di.isNegateImaginaries();
        spectralFrequency[d] = di.getSpectralFrequency();
        sweepWidth[d] = di.getSweepWidth();
        zeroOrderPhase[d] = di.getZeroOrderPhase();
    }

    /**
     * The superclass call must come first, because the loop reads inputDataElement. Every array
     * entry is then overwritten from the input, which discards any earlier edits.
     */
    @Override
    public void acceptInput(DataElement dataElement) {
        super.acceptInput(dataElement);
        for (int d = 0; d < numDim; d ++) {
            DimInfo di = inputDataElement.getDimension(d);
            readDimension(di, d);
        }
    }

    /**
     * The casts throw ClassCastException for any element that is not a SweepWidthDataElement. No
     * dimension values are read here; that is left to acceptInput.
     */
    @Override
    public void connect(DataElement input, DataElement output) {
        inputDataElement = (SweepWidthDataElement) input;
        outputDataElement = (SweepWidthDataElement) output;
        outputDataElement.copyLegaciesUniformityAndState(inputDataElement);
    }

 

    @Override
    public String helpUrlSuffix() {
      return null;
    }


    @Override
    public boolean isToolInstalled() {
        return true;
    }


    @Override
    public String getCurrentDescription() {
        return getDescription();
    }

//==================================
// Changes To Output
//==================================       

    public void updateOutput(boolean notify) {
        for (int d = 0; d < numDim; d ++ ) {
            DimData dd = outputDataElement.getDimension(d);
            updateDimension(dd, d);
        }
        if (notify) {
            notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
        }
    }

/**
 * Copies all nine base fields in one pass, so the output reflects the arrays as they stand,
 * including entries never edited.
 */
protected void updateDimension(DimData dd, int d) {
    dd.setCarrierPPM(carrierPPM[d]);
    dd.setDomain(domain[d]);
    dd.setFirstOrderPhase(firstOrderPhase[d]);
    dd.setFirstScalePoint(firstScalePoint[d]);
    dd.setName(name[d]);
    dd.setNegateImaginaries(negateImaginaries[d]);
    dd.setSpectralFrequency(spectralFrequency[d]);
    dd.setSweepWidth(sweepWidth[d]);
    dd.setZeroOrderPhase(zeroOrderPhase[d]);
}

    
//==================================
// Execute
//==================================   

    @Override
    public void subExecute(ExecutionContext context) throws Exception {

        // The ONLY_METADATA bit is cleared before the fids are copied and the metadata is applied.
        outputDataElement.clearStatusBit(DataControl.ONLY_METADATA);
        
        // pass the original fids along unchanged
        outputDataElement.copyFids(inputDataElement);
        // Passes false, so no DATA_HAS_CHANGED event fires during execution.
        updateOutput(false);
        
     }

	@Override
	public CanProcess canProcess(ProcessingContext context) {
	
		// Rejects any context that is not the first data, and also any input whose dimension count
		// differs, such as a 3-D input reaching a two-dimension actor.
		if (!context.isFirstData()) {
			return CanProcess.NOT_SUPPORTED;
		}
		
		if (context.inputDataElement().getNumberDimensions() != numDim) {
			return CanProcess.NOT_SUPPORTED;
		}
		
		return CanProcess.SUPPORTED;
	}

}
