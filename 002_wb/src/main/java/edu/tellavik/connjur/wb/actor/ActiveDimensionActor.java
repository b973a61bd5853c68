package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.TranslatorMethod;

/**
 * An actor that works on one dimension, the active one, chosen by its dimension setting.
 */
public abstract class ActiveDimensionActor extends DimensionActor {

    private static final String SEPARATOR = ": ";

    /** active dimension, 1-based; null until chosen or taken from the input */
    @TranslatorMethod("us")
    @ConfigInteger(listMethod = @ConfigInteger.ListMethod("availableDimensions"))
    private Integer dimension;

    /**
     * @param dimension active dimension, 1-based, or null to take the input's active dimension
     */
    protected ActiveDimensionActor(Integer dimension) {
        this.dimension = dimension;
    }

    /**
     * @return active dimension, 1-based
     */
    public Integer getDimension() {
        return dimension;
    }

    /**
     * Once there is input, {@link #dimensionChanged} is called on a change.
     *
     * @param dimension active dimension, 1-based
     */
    public void setDimension(Integer dimension) {
        Integer old = this.dimension;
        this.dimension = dimension;
        if (inputDataElement != null && dimension != null && !dimension.equals(old)) {
            dimensionChanged(old != null ? old : 0);
        }
    }

    /**
     * @return the dimensions of the input to choose from
     */
    public Object[] availableDimensions() {
        int n = inputDataElement != null ? inputDataElement.getNumberDimensions() : 0;
        Integer[] dims = new Integer[n];
        for (int d = 0; d < n; d++) {
            dims[d] = d + 1;
        }
        return friendlyDimensions(dims);
    }

    /**
     * Without a chosen dimension, or with one the input lacks, the input's active dimension is
     * taken.
     */
    @Override
    public void acceptInput(DataElement dataElement) {
        super.acceptInput(dataElement);
        if (dimension == null || dimension > inputDataElement.getNumberDimensions()) {
            dimension = inputDataElement.getActiveDimension() + 1;
        }
        outputDataElement.setActiveDimension(getActiveZeroIndexed());
    }

    @Override
    public int getActiveZeroIndexed() {
        if (dimension == null) {
            return super.getActiveZeroIndexed();
        }
        return dimension - 1;
    }

    /**
     * @return number of points of the active dimension of the input
     */
    public int getActiveDimensionSize() {
        return inputDataElement.getDataByDim(getActiveZeroIndexed()).getSize();
    }

    /**
     * Called when the active dimension changes while there is input.
     *
     * @param oldDimension the previous active dimension, 1-based, 0 if none
     */
    protected void dimensionChanged(int oldDimension) {
    }

    /**
     * @return description of a dimension: its 1-based number and name, e.g. "2: N15"
     */
    public static String describeDimension(DimInfo di) {
        String number = Integer.toString(di.getDimension() + 1);
        String name = di.getName();
        if (name == null || name.length() == 0) {
            return number;
        }
        return number + SEPARATOR + name;
    }

    /**
     * @param description made by {@link #describeDimension}, or a plain number
     * @return the 1-based dimension number
     * @throws IllegalArgumentException if the description starts with no number
     */
    public static Integer descriptionToDimension(String description) {
        String s = description.trim();
        int sep = s.indexOf(SEPARATOR.charAt(0));
        if (sep >= 0) {
            s = s.substring(0, sep);
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("no dimension number in " + description, e);
        }
    }
}
