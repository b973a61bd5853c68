package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.wb.Config;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * An actor that works on the dimensions of a SweepWidthDataElement. As a translator it shows a
 * dimension number (1-based) by the dimension's description.
 */
public abstract class DimensionActor extends FlowActor implements Config.Translator {

    /** shown for the dimension number -1, which means "no dimension" */
    public static final String NOT_USED = "not used";

    protected SweepWidthDataElement inputDataElement;
    protected SweepWidthDataElement outputDataElement;

    /** true if the actor accepts data sampled non-uniformly */
    protected boolean canProcessNonUniform = false;

    /**
     * The output starts as a metadata-only data element with the input's dimensions.
     */
    @Override
    public void acceptInput(DataElement dataElement) {
        inputDataElement = (SweepWidthDataElement) dataElement;
        int n = inputDataElement.getNumberDimensions();
        DimInfo[] dims = new DimInfo[n];
        for (int d = 0; d < n; d++) {
            dims[d] = inputDataElement.getDataByDim(d);
        }
        outputDataElement = (SweepWidthDataElement) DataSetFactory.create(dims, true);
        outputDataElement.setActiveDimension(inputDataElement.getActiveDimension());
    }

    @Override
    public void connect(DataElement input, DataElement output) {
        inputDataElement = (SweepWidthDataElement) input;
        outputDataElement = (SweepWidthDataElement) output;
    }

    @Override
    public DataElement getResult() {
        return outputDataElement;
    }

    public SweepWidthDataElement getInputElement() {
        return inputDataElement;
    }

    public SweepWidthDataElement getOutputElement() {
        return outputDataElement;
    }

    /**
     * Supported for a SweepWidthDataElement, if uniform or the actor takes non-uniform data.
     */
    @Override
    public CanProcess canProcess(ProcessingContext context) {
        DataElement de = context.inputDataElement();
        if (!(de instanceof SweepWidthDataElement)) {
            return CanProcess.NOT_SUPPORTED;
        }
        if (!canProcessNonUniform && !((SweepWidthDataElement) de).isUniform()) {
            return CanProcess.NOT_SUPPORTED;
        }
        return CanProcess.SUPPORTED;
    }

    /**
     * @return the dimension worked on, zero-indexed; by default the input's active dimension
     */
    public int getActiveZeroIndexed() {
        if (inputDataElement == null) {
            return 0;
        }
        return inputDataElement.getActiveDimension();
    }

    /**
     * @param dimensions 1-based dimension numbers, -1 for none
     * @return their descriptions, for a list of choices
     */
    public Object[] friendlyDimensions(Integer[] dimensions) {
        Object[] rval = new Object[dimensions.length];
        for (int i = 0; i < dimensions.length; i++) {
            rval[i] = internalToUser(dimensions[i]);
        }
        return rval;
    }

    /**
     * Set every element to 0.
     */
    public static void zeroSet(Float[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0F;
        }
    }

    /**
     * Set every element to the first constant of its enum.
     */
    public static void zeroSet(Enum<?>[] values) {
        Object[] constants = values.getClass().getComponentType().getEnumConstants();
        for (int i = 0; i < values.length; i++) {
            values[i] = (Enum<?>) constants[0];
        }
    }

    /**
     * @return this, the translator of dimension numbers
     */
    public Config.Translator us() {
        return this;
    }

    /**
     * @param value 1-based dimension number
     * @return its description, e.g. "2: N15"; {@link #NOT_USED} for -1
     */
    @Override
    public Object internalToUser(Object value) {
        if (value == null) {
            return null;
        }
        int dim = ((Number) value).intValue();
        if (dim == -1) {
            return NOT_USED;
        }
        if (inputDataElement != null && dim >= 1 && dim <= inputDataElement.getNumberDimensions()) {
            return ActiveDimensionActor.describeDimension(inputDataElement.getDataByDim(dim - 1));
        }
        return Integer.toString(dim);
    }

    /**
     * @param value a description made by {@link #internalToUser}, or a number
     * @return the 1-based dimension number, -1 for {@link #NOT_USED}
     */
    @Override
    public Object userToInternal(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        String s = value.toString();
        if (NOT_USED.equals(s)) {
            return -1;
        }
        return ActiveDimensionActor.descriptionToDimension(s);
    }
}
