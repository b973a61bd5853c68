/*
 * Static helpers for processed-data layouts. procSubmatrixAdv builds a CoordinateAdvancer chain
 * for tiled data in three passes: index nodes within a tile, index nodes across tiles, and
 * quadrature nodes for complex axes. createProcFileNames builds a chain of quadrature nodes only
 * and runs it over a FileListUser, which records one file name per visited coordinate. Both
 * helpers treat a null dimSequence as the identity order.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.IndexAdvancer;
import edu.tellavik.connjur.spectrumtranslator.QuadratureAdvancer;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractProcessedLayoutGenerator {
    /**
     * Each new node wraps the chain built so far, so the order of the three passes decides how the
     * nodes nest.
     */
    protected static CoordinateAdvancer procSubmatrixAdv(final DataSet dataSet, final int[] submatrixLengths, final int dimSequence[]) {
        int numDim = dataSet.getNumberAxes();
        int[] _dimSequence = dimSequence;

        // A null sequence becomes the identity order; with three axes that is {0, 1, 2}.
        if (_dimSequence == null) {
            _dimSequence = new int[numDim];
            for (int i = 0; i < numDim; i++) {
                _dimSequence[i] = i;
            }
        }
        // These length checks run only with assertions enabled; otherwise a short array fails
        // later with an index error.
        assert (submatrixLengths.length == numDim);
        assert (_dimSequence.length == numDim);

        CoordinateAdvancer adv = AdvancerLibrary.createChain();

        // add the singleton dimensions to the chain.
        for (int i = 0; i < numDim; i++) {
            int d = _dimSequence[i];
            // In this pass each node gets the tile length as its first size argument and 1 as its
            // second.
            adv = new IndexAdvancer(d, submatrixLengths[d], 1, adv);
        }

        // add the submatrix dimensions to the chain.
        for (int i = 0; i < numDim; i++) {
            int d = _dimSequence[i];
            DimInfo dimInfo = dataSet.getDataByDim(d);
            // In this pass each node gets the full axis size and the tile length.
            adv = new IndexAdvancer(d, dimInfo.getSize(), submatrixLengths[d], adv);
        }

        // add any quadrature nodes to each complex dimension from last to first.
        for (int i = numDim - 1; i >= 0; i--) {
            int d = _dimSequence[i];

            if (dataSet.getDataByDim(d).getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                adv = new QuadratureAdvancer(d, adv);
            }
        }

        return adv;
    }

    /**
     * This computes the file names for the procs (actually 1r or 2i or 3r ...).
     */
    protected static List<String> createProcFileNames(final DataSet dataSet, final int[] dimSequence)
    throws IOException, UnexpectedDataException {

        int numDim = dataSet.getNumberAxes();
        int[] _dimSequence = dimSequence;

        if (_dimSequence == null) {
            _dimSequence = new int[numDim];
            for (int i = 0; i < numDim; i++) {
                _dimSequence[i] = i;
            }
        }

        CoordinateAdvancer adv = AdvancerLibrary.createChain();

        // add any quadrature nodes to each complex dimension from last to first.
        for (int i = numDim - 1; i >= 0; i--) {
            int d = _dimSequence[i];
            DimInfo dimInfo = dataSet.getDataByDim(d);

            if (dimInfo.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                adv = new QuadratureAdvancer(d, adv);
            }
        }

        FileListUser user = new FileListUser(dataSet, _dimSequence);
        DataSetCoordinates coords = new DataSetCoordinates(numDim);
        // advance calls FileListUser.apply for each coordinate the chain produces.
        adv.advance(user, coords);
        return user.getFiles();
    }

    /**
     * Each coordinate is turned into a name made of the axis count followed by each axis's
     * quadrature letter, in lower case.
     */
    protected static class FileListUser implements CoordinatesUser {
        private final List<String> files;
        private final DataSet dataSet;
        private final int[] dimSequence;

        public FileListUser(final DataSet dataSet, final int[] dimSequence) {
            this.dataSet = dataSet;
            this.dimSequence = dimSequence;
            files = new LinkedList<>();
        }

        @Override
        public void apply(final DataSetCoordinates coords) throws IOException, UnexpectedDataException {
            StringBuffer filename = new StringBuffer();
            int numDim = dataSet.getNumberAxes();

            filename.append(numDim);

            for (int i = 0; i < numDim; i++) {
                // A name is the axis count followed by one lowercase quadrature letter for each
                // axis, in the written order of dimSequence.
                char quadShortDesc = Character.toLowerCase(coords.get(dimSequence[i]).quad.shortDesc);
                filename.append(quadShortDesc);
            }

            files.add(filename.toString());
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<String> getFiles() {
            return files;
        }
    }
}
