package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.utility.IntArrayKey;
import edu.tellavik.connjur.core.utility.Mutable;
import edu.tellavik.connjur.nonuniform.Schedule;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit.RowlandDataSetReader;
import edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit.RowlandToolkitDataSetWriter;
import edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit.RowlandToolkitLayoutGenerator;
import edu.tellavik.connjur.wb.LineEndStreamReader;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.Talker;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.CjFile;
import edu.tellavik.connjur.wb.actor.ReceiverThread;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.Installation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs the Rowland NMR Toolkit for a client: the client's input is written as a .sec/.par pair
 * in the temporary directory and loaded into a toolkit section by the interactive program, which
 * then carries out the client's commands; the section is saved and read back into the client's
 * output element. The programs run with the temporary directory as their working directory.
 */
public class RToolkitProcessor {

    /**
     * The toolkit's interactive program.
     */
    public static final String RNMRTK = "rnmrtk";
    /**
     * Environment variable naming the section a program works on.
     */
    public static final String SECTION_VARIABLE = "RNMRTK_SECTION";
    /**
     * Reply of the interactive program to "exit".
     */
    public static final String LEAVING = " Leaving RNMRTK";

    protected static Logger lg = Logger.getLogger(RToolkitProcessor.class);

    protected final RowlandProcessingFlowClient client;

    /**
     * @param client the client to run the toolkit for
     */
    public RToolkitProcessor(RowlandProcessingFlowClient client) {
        this.client = client;
    }

    /**
     * Make a temporary file, deleted when the program exits.
     *
     * @param fileContext directory to make it in
     * @param prefix start of its name
     * @param suffix end of its name
     * @return the new, empty file
     */
    public static File tempfile(File fileContext, String prefix, String suffix) throws IOException {
        return CjFile.get().tempfile(prefix, suffix, fileContext);
    }

    /**
     * Write a data element as a toolkit .sec/.par pair.
     *
     * @param fileContext directory a relative secFile is in
     * @param data the data
     * @param secFile the .sec file; the .par file is written beside it
     * @param overwrite true to replace existing files
     * @param maxEntFormat true to write the points the data's sampling schedule skips as zeros, as
     *        the maximum-entropy programs read non-uniform data
     * @param deleteOnExit true to delete both files when the program exits
     * @param parOut receives the .par file
     */
    public static void genToolkit(File fileContext, SweepWidthDataElement data, File secFile, boolean overwrite,
            boolean maxEntFormat, boolean deleteOnExit, Mutable<File> parOut) throws IOException {
        File sec = secFile.isAbsolute() ? secFile : new File(fileContext, secFile.getPath());
        SwDataSet toWrite = data;
        if (maxEntFormat) {
            toWrite = sampledOnly(data);
        }
        RowlandToolkitDataSetWriter writer = new RowlandToolkitDataSetWriter(new OutputSpecification(sec.getPath(),
                true, ByteOrder.BIG_ENDIAN, NumericStorageType.IEEE_FLOAT32));
        writer.setOverwrite(overwrite);
        writer.write(toWrite);
        File par = new File(RowlandToolkitLayoutGenerator.genParName(sec.getPath()));
        if (deleteOnExit) {
            sec.deleteOnExit();
            par.deleteOnExit();
        }
        parOut.setValue(par);
    }

    /**
     * @return a copy of the data holding only the points its schedule samples
     */
    private static SwDataSet sampledOnly(final SweepWidthDataElement data) throws IOException {
        Schedule schedule = data.getSchedule();
        final int nIndirect = schedule.getNumberIndirect();
        final Set<IntArrayKey> sampled = new HashSet<IntArrayKey>();
        for (Schedule.DelaysAndCount dc : schedule.getIndexes()) {
            sampled.add(new IntArrayKey(dc.getDelays()));
        }
        final SwDataSet copy = DataSetFactory.create(data.getDimensionData());
        copy.setComment(data.getComment());
        AdvancerLibrary.utilityAdvancer(copy).advance(new CoordinatesUser() {
            @Override
            public void apply(DataSetCoordinates coords) {
                // schedule column d holds the index of dimension d + 1
                int[] delays = new int[nIndirect];
                for (int d = 0; d < nIndirect; d++) {
                    delays[d] = coords.get(d + 1).index;
                }
                if (sampled.contains(new IntArrayKey(delays))) {
                    copy.set(coords, data.get(coords));
                }
            }
        }, new DataSetCoordinates(copy));
        return copy;
    }

    /**
     * Run the toolkit for the client.
     */
    public void subExecute(ExecutionContext context) throws Exception {
        process(context, 0);
    }

    /**
     * Load the input, carry out the client's commands, run {@link #runAuxiliary} and read the
     * section back into the client's output element, if it has one.
     *
     * @param minimumSectionSize number of values the result must hold at least
     */
    protected void process(ExecutionContext context, int minimumSectionSize) throws Exception {
        File dir = Installation.getInstance().getTempDir();
        List<File> made = new ArrayList<File>();
        try {
            File section = null; // null: the shared default section
            if (client.needsOwnSection()) {
                File marker = tempfile(dir, "rts", ".sec");
                made.add(marker);
                section = stem(marker);
                made.add(new File(section.getPath() + ".par"));
            }
            SweepWidthDataElement input = client.getInputElement();
            File in = tempfile(dir, "rti", ".sec");
            made.add(in);
            Mutable<File> par = new Mutable<File>();
            genToolkit(dir, input, in, true, !input.isUniform(), true, par);
            made.add(par.getValue());

            RowlandTalker talker = new RowlandTalker();
            String opened = " Opened";
            talker.add("open " + in.getName(), opened, opened, RowlandTalker.TOOLKIT_ERRORS);
            // the toolkit numbers the dimensions in reverse order
            String dim = " Dimension";
            talker.add("dim t" + (input.getNumberDimensions() - client.getActiveZeroIndexed()), dim, dim,
                    RowlandTalker.TOOLKIT_ERRORS);
            client.addCommands(talker);
            converse(context, dir, section, talker);

            runAuxiliary(context, dir, section);

            SweepWidthDataElement output = client.getOutputElement();
            if (output != null) {
                File out = tempfile(dir, "rto", ".sec");
                made.add(out);
                made.add(new File(RowlandToolkitLayoutGenerator.genParName(out.getPath())));
                RowlandTalker saver = new RowlandTalker();
                String saved = " Saved";
                saver.add("save " + out.getName(), saved, saved, RowlandTalker.TOOLKIT_ERRORS);
                saver.add("exit", LEAVING, LEAVING, Talker.NO_ERRORS);
                converse(context, dir, section, saver);
                readResult(out, output, minimumSectionSize);
                client.acceptResult(output);
            }
        } finally {
            for (File f : made) {
                f.delete();
            }
        }
    }

    /**
     * Run what works on the loaded section before it is read back; nothing here.
     *
     * @param dir working directory
     * @param section the section, or null for the shared default one
     */
    protected void runAuxiliary(ExecutionContext context, File dir, File section) throws Exception {
    }

    /**
     * @return path of the toolkit's interactive program
     */
    protected String toolkitPath() {
        return RNMRTK;
    }

    /**
     * Start a toolkit program in the working directory on the section, registered with the run.
     */
    protected Process start(ExecutionContext context, List<String> command, File dir, File section) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(dir);
        Installation.getInstance().setForPipe(pb);
        if (section != null) {
            pb.environment().put(SECTION_VARIABLE, section.getPath());
        }
        if (lg.isInfoEnabled()) {
            lg.info("running " + command + " in " + dir);
        }
        Process p = pb.start();
        context.register(p);
        return p;
    }

    /**
     * Wait for a program to end.
     *
     * @throws WorkflowBuilderProcessingException if its exit status is not 0
     */
    protected static void finish(Process p, ReceiverThread errors, String program) throws InterruptedException {
        int code = p.waitFor();
        errors.join();
        if (code != 0) {
            throw new WorkflowBuilderProcessingException(program + " exit code " + code + " " + errors.getOutput());
        }
    }

    private void converse(ExecutionContext context, File dir, File section, RowlandTalker talker) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(toolkitPath());
        Process p = start(context, command, dir, section);
        try {
            ReceiverThread errors = new ReceiverThread(p.getErrorStream());
            errors.start();
            LineEndStreamReader reader = new LineEndStreamReader(p.getInputStream());
            Writer writer = new OutputStreamWriter(p.getOutputStream());
            talker.talk(writer, reader);
            writer.close();
            String line;
            while ((line = reader.readFullLine(false)) != null) {
                if (lg.isInfoEnabled()) {
                    lg.info(line);
                }
            }
            finish(p, errors, RNMRTK);
        } finally {
            p.destroy();
        }
    }

    /**
     * Read a saved section into the output element, whose dimensions it must match.
     */
    private static void readResult(File sec, SweepWidthDataElement output, int minimumSectionSize)
            throws IOException {
        RowlandDataSetReader reader = new RowlandDataSetReader();
        reader.setDataSource(sec);
        SwDataSet result = reader.read(null, new DataControl());
        int nDim = output.getNumberDimensions();
        if (result.getNumberAxes() != nDim) {
            throw new WorkflowBuilderProcessingException("Rowland toolkit result has " + result.getNumberAxes()
                    + " dimensions, expected " + nDim);
        }
        int values = 1;
        for (int d = 0; d < nDim; d++) {
            DimInfo r = result.getDataByDim(d);
            DimInfo o = output.getDataByDim(d);
            if (r.getSize() != o.getSize() || r.getDataMode() != o.getDataMode()) {
                throw new WorkflowBuilderProcessingException("Rowland toolkit result dimension " + (d + 1) + " has "
                        + r.getSize() + " " + r.getDataMode() + " points, expected " + o.getSize() + " "
                        + o.getDataMode());
            }
            values *= r.getTotalPoints();
        }
        if (values < minimumSectionSize) {
            throw new WorkflowBuilderProcessingException("Rowland toolkit result has " + values
                    + " values, expected at least " + minimumSectionSize);
        }
        output.copyFids((SweepWidthDataElement) result);
    }

    /**
     * @return the file without its extension
     */
    private static File stem(File file) {
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        return new File(path.substring(0, dot));
    }
}
