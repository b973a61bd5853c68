package edu.tellavik.connjur.wb.strand;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.Loader;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.nmrpipe.ApodSineSP;
import edu.tellavik.connjur.wb.nmrpipe.ExponentialMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.FourierTransformPipe;
import edu.tellavik.connjur.wb.nmrpipe.GaussianMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.PhaseCorrectionPipe;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;
import edu.tellavik.connjur.wb.st.BrukerLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StrandCatalogTest {

    @Test
    public void basicStrandAppliedToPortfolioGivesItsActorsApodisationsBypassed() {
        Reconstruction reconstruction = new Reconstruction(new Loader(new BrukerLoader()));
        NodeForPortfolio loaded = reconstruction.getRoot().getPortfolioNode();

        StrandCatalog.get().lookup("Basic").apply(loaded);

        List<Class<?>> actors = new ArrayList<Class<?>>();
        List<Boolean> bypassed = new ArrayList<Boolean>();
        DataflowNode node = loaded;
        while (!node.getSuccessors().isEmpty()) {
            assertEquals(1, node.getSuccessors().size());
            node = node.getSuccessors().iterator().next();
            if (node instanceof NodeForSequencer) {
                NodeForSequencer nfs = (NodeForSequencer) node;
                actors.add(nfs.getSequencer().getActor().getClass());
                bypassed.add(nfs.isBypassed());
            }
        }
        assertEquals(Arrays.<Class<?>>asList(ApodSineSP.class, ExponentialMultiplyPipe.class, GaussianMultiplyPipe.class,
                ZeroFillPipe.class, FourierTransformPipe.class, PhaseCorrectionPipe.class), actors);
        assertEquals(Arrays.asList(true, true, true, false, false, false), bypassed);
    }
}
