package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.wb.SweepWidthDataElement;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Finds where the highest points of a data set lie.
 */
public class MaxPeaks {

    private final SweepWidthDataElement data;

    /**
     * @param data the data to search
     */
    public MaxPeaks(SweepWidthDataElement data) {
        this.data = data;
    }

    /**
     * The height at an index of the dimension is the largest absolute value, real or imaginary,
     * of the points at that index.
     *
     * @param count number of indexes wanted
     * @param dimension zero-indexed dimension along which the indexes are given; data with fewer
     *        dimensions is searched along its last one
     * @return the indexes of the count highest indexes, highest first; every index if the
     *         dimension has fewer points
     */
    public int[] peakIndexes(int count, int dimension) throws IOException {
        final int d = Math.min(dimension, data.getNumberDimensions() - 1);
        int size = data.getDataByDim(d).getSize();
        final float[] height = new float[size];
        AdvancerLibrary.utilityAdvancer(data).advance(new CoordinatesUser() {
            @Override
            public void apply(DataSetCoordinates coords) {
                int i = coords.get(d).index;
                height[i] = Math.max(height[i], Math.abs(data.get(coords)));
            }
        }, new DataSetCoordinates(data));
        Integer[] order = new Integer[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(height[b], height[a]);
            }
        });
        int[] rval = new int[Math.min(count, size)];
        for (int i = 0; i < rval.length; i++) {
            rval[i] = order[i];
        }
        return rval;
    }
}
