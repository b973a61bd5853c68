package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.DimensionCoordinate;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.wb.NMRMath;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.context.ExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.transform.FastFourierTransformer;
import org.apache.log4j.Logger;

/**
 * Estimates the noise of a data set, for the automatic maximum-entropy parameters. Each vector
 * along the direct dimension is Fourier transformed, if it is in the time domain, with a
 * transform that keeps the noise level and with its first point halved, which keeps the baseline
 * of the spectrum at zero; the noise of the vector follows from the absolute values
 * of the real parts of the spectrum: a fraction (the cutoff) of them lies below the matching
 * quantile of the normal distribution of the noise. With the cutoff small, the few large values
 * of the peaks hardly matter; the real parts are taken because the tails of absorptive peaks
 * fall off faster than those of dispersive ones.
 */
public class NoiseCalculator {

    private static Logger lg = Logger.getLogger(NoiseCalculator.class);

    private SweepWidthDataElement dataset;
    private int directDimension;
    private float cutoff;
    private final List<AutoMaxEntropy> estimates = new ArrayList<AutoMaxEntropy>();
    private SweepWidthDataElement analysis;

    /**
     * Forget the data set and the results.
     */
    public void reset() {
        dataset = null;
        analysis = null;
        estimates.clear();
    }

    /**
     * @param dataset the data to estimate the noise of
     */
    public void setDataset(SweepWidthDataElement dataset) {
        this.dataset = dataset;
    }

    /**
     * @param directDimension zero-indexed dimension whose vectors are analysed
     */
    public void setDirectDimension(int directDimension) {
        this.directDimension = directDimension;
    }

    /**
     * @param cutoff fraction of the values of a vector taken as noise, above 0 and below 1
     */
    public void setCutoff(float cutoff) {
        this.cutoff = cutoff;
    }

    /**
     * Analyse every vector along the direct dimension.
     */
    public void calculate(ExecutionContext context) throws Exception {
        estimates.clear();
        final int d = directDimension;
        final int nDim = dataset.getNumberDimensions();
        DimInfo direct = dataset.getDataByDim(d);
        final boolean transform = direct.getAnalysisDomain() == AnalysisDomain.TIME;
        final boolean complex = direct.getDataMode() == ExperimentalCollectionMode.COMPLEX;
        final int n = direct.getSize();
        // the transform needs a Fourier number of points
        final int size = transform ? NMRMath.nextFourierNumber(n) : n;
        // zero filling lowers the noise of the transform, which is made up for
        final double zeroFillScale = Math.sqrt((double) size / n);
        DimInfo[] dims = new DimInfo[nDim];
        for (int i = 0; i < nDim; i++) {
            DimData dd = new DimData();
            dd.copy(dataset.getDataByDim(i));
            if (i == d) {
                dd.setSize(size);
                if (transform) {
                    dd.setDomain(AnalysisDomain.FREQUENCY);
                }
            }
            dims[i] = dd;
        }
        final SwDataSet out = DataSetFactory.create(dims);
        // absolute value below which the fraction cutoff of normally distributed values lies, in
        // standard deviations
        final double quantile = new NormalDistributionImpl().inverseCumulativeProbability((1 + cutoff) / 2);

        CoordinateAdvancer vectors = AdvancerLibrary.createChain();
        for (int i = 0; i < nDim; i++) {
            if (i != d) {
                vectors = AdvancerLibrary.forExperimentalCollectionMode(dataset, i, vectors);
            }
        }
        vectors.advance(new CoordinatesUser() {
            @Override
            public void apply(DataSetCoordinates coords) {
                DimensionCoordinate c = coords.get(d);
                Complex[] v = new Complex[size];
                for (int k = 0; k < size; k++) {
                    double re = 0;
                    double im = 0;
                    if (k < n) {
                        c.index = k;
                        c.quad = Quadrature.REAL;
                        re = dataset.get(coords);
                        if (complex) {
                            c.quad = Quadrature.IMAGINARY;
                            im = dataset.get(coords);
                        }
                    }
                    v[k] = new Complex(re, im);
                }
                if (transform) {
                    v[0] = v[0].multiply(0.5);
                    v = new FastFourierTransformer().transform2(v);
                }
                double[] abs = new double[size];
                for (int k = 0; k < size; k++) {
                    double re = v[k].getReal() * (transform ? zeroFillScale : 1);
                    double im = v[k].getImaginary() * (transform ? zeroFillScale : 1);
                    c.index = k;
                    c.quad = Quadrature.REAL;
                    out.set(coords, (float) re);
                    abs[k] = Math.abs(re);
                    if (complex) {
                        c.quad = Quadrature.IMAGINARY;
                        out.set(coords, (float) im);
                    }
                }
                Arrays.sort(abs);
                double noise = abs[(int) (cutoff * (abs.length - 1))] / quantile;
                if (lg.isDebugEnabled()) {
                    lg.debug("noise " + noise + " at " + coords);
                }
                estimates.add(new AutoMaxEntropy(noise));
            }
        }, new DataSetCoordinates(dataset));
        analysis = (SweepWidthDataElement) out;
    }

    /**
     * @param index number of the vector along the direct dimension, in the order of the data
     * @return the parameters set from the noise of that vector
     */
    public AutoMaxEntropy getEstimate(int index) {
        return estimates.get(index);
    }

    /**
     * @return the analysed data: the data set with its direct dimension transformed
     */
    public SweepWidthDataElement analysisData() {
        return analysis;
    }
}
