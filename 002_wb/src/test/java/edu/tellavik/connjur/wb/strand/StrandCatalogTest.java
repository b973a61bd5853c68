/*
 * Tests the strand catalog and strand files. Applying the catalog's "Basic" strand must build a
 * single chain of sequencer nodes with set actors and bypass flags. An iterator taken from the
 * catalog must stay readable after a strand is added. A strand saved to XML with a formula and a
 * bypassed actor must read back unchanged, and a file whose flowactor lacks its classname must be
 * refused.
 */
package edu.tellavik.connjur.wb.strand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.wb.ActorConfigNumeric;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.Loader;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.nmrpipe.ApodSineSP;
import edu.tellavik.connjur.wb.nmrpipe.ExponentialMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.FourierTransformPipe;
import edu.tellavik.connjur.wb.nmrpipe.GaussianMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.PhaseCorrectionPipe;
import edu.tellavik.connjur.wb.nmrpipe.PipeTestSet;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;
import edu.tellavik.connjur.wb.st.BrukerLoader;
import edu.tellavik.connjur.wb.xml.XMLStrandReturn;
import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrandCatalogTest {

    /**
     * Each test gets a fresh directory, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void basicStrandAppliedToPortfolioGivesItsActorsApodisationsBypassed() {
        Reconstruction reconstruction = new Reconstruction(new Loader(new BrukerLoader()));
        NodeForPortfolio loaded = reconstruction.getRoot().getPortfolioNode();

        StrandCatalog.get().lookup("Basic").apply(loaded);

        List<Class<?>> actors = new ArrayList<Class<?>>();
        List<Boolean> bypassed = new ArrayList<Boolean>();
        DataflowNode node = loaded;
        // Walks the successors from the portfolio; each node must have exactly one, so the strand
        // forms a straight chain, and only sequencer nodes are recorded.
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
        // The three apodisation actors come bypassed, while zero fill, Fourier transform and phase
        // correction are active.
        assertEquals(Arrays.asList(true, true, true, false, false, false), bypassed);
    }

    @Test
    public void listTakenBeforeAStrandIsAddedCanStillBeRead() {
        StrandCatalog catalog = StrandCatalog.get();
        // The iterator is taken before the add, so reading it afterwards must not fail on the
        // change.
        Iterator<Strand> list = catalog.getList().iterator();
        Strand added = new Strand("Zero fill only", new ZeroFillPipe());
        catalog.add(added);
        try {
            while (list.hasNext()) {
                assertTrue(list.next().haveActors());
            }
        } finally {
            // The catalog is shared through get(), so the added strand is removed even when an
            // assertion fails.
            catalog.remove(added);
        }
    }

    /** strand.xsd comes from the class path: the working directory of the tests has none */
    @Test
    public void strandWithFormulaAndBypassedActorReadsBackFromItsFile() throws Exception {
        NodeForPortfolio loaded = PipeTestSet.loading(tmp.getRoot()).getRoot().getPortfolioNode();
        ExponentialMultiplyPipe exponential = new ExponentialMultiplyPipe();
        NodeForSequencer first = loaded.add(new Sequencer(exponential));
        NodeForSequencer second = first.getPortfolioNode().add(new Sequencer(new ZeroFillPipe()));
        // The bypass is set after the node is added, so the strand saves it as bypassed.
        exponential.setBypassed(true);
        Sequencer zeroFill = second.getSequencer();
        // Puts the formula on the zeroFillCount slot of dimension 0; the call must report a good
        // result.
        assertTrue(zeroFill.setFormula((ActorConfigNumeric<?>) zeroFill.getConfig("zeroFillCount", 0), "=d/128").isGood());
        Strand strand = new Strand(Arrays.asList(first, second));
        File file = tmp.newFile();
        XMLUtil.save(strand.getXMLDocument(), file);

        XMLStrandReturn read = Strand.createFromXML(file);

        assertTrue(read.getMessage(), read.canCreate());
        assertTrue(read.isCorrectVersion());
        XMLOutputter out = new XMLOutputter();
        // Comparing the serialized documents checks that the formula and the bypass flag survive
        // the round trip exactly.
        assertEquals(out.outputString(strand.getXMLDocument()), out.outputString(read.getStrand().getXMLDocument()));
    }

    @Test
    public void flowactorWithoutClassnameIsRefusedByTheParser() throws Exception {
        Document doc = StrandCatalog.get().lookup("Basic").getXMLDocument();
        Namespace ns = XMLUtil.connjurNamespace();
        // Dropping the classname from the first flowactor makes the file break the schema.
        doc.getRootElement().getChild("flowactor", ns).removeChild("classname", ns);
        File file = tmp.newFile();
        XMLUtil.save(doc, file);

        XMLStrandReturn read = Strand.createFromXML(file);

        assertFalse(read.canCreate());
        // The message must carry the schema validator's error key for unexpected content and name
        // the missing element.
        assertTrue(read.getMessage(), read.getMessage().contains("cvc-complex-type.2.4.a") && read.getMessage().contains("classname"));
    }
}
