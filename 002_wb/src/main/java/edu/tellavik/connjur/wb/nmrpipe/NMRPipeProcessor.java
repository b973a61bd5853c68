package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.nmrpipe.NMRPipeDataSetReader;
import edu.tellavik.connjur.spectrumtranslator.nmrpipe.NMRPipeDataSetWriter;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.actor.ReceiverThread;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Runs nmrPipe for a client: the client's input goes to nmrPipe's standard input as an NMRPipe
 * stream, with the client's active dimension on the X axis, the function the client asks for is
 * applied, and the stream nmrPipe writes on its standard output becomes the result.
 */
public class NMRPipeProcessor {

    /**
     * Version of nmrPipe the actors were tested with; older versions are not supported.
     */
    public static final int PIPE_MAJOR_TESTED = 10;
    public static final int PIPE_MINOR_TESTED = 9;

    /**
     * How nmrPipe states its version in its answer to -help, e.g. "NMRPipe System Version 10.9".
     */
    private static final Pattern VERSION = Pattern.compile("Version\\s+(\\d+)\\.(\\d+)");

    private static Logger lg = Logger.getLogger(NMRPipeProcessor.class);

    /**
     * The nmrPipe whose version was last checked, and the outcome; checked again when the
     * location of the tool changes.
     */
    private static String versionCheckedPath = null;
    private static boolean versionSupported = false;

    private final NMRPipeProcessingClient client;

    public NMRPipeProcessor(NMRPipeProcessingClient client) {
        this.client = client;
    }

    /**
     * Write data as an NMRPipe stream. The stream is flushed, not closed.
     *
     * @param data data to write
     * @param displayDim dimension (1-based) to put on the X axis; 0 keeps the dimension order
     * @param out where to write
     */
    public static void genPipe(SweepWidthDataElement data, int displayDim, OutputStream out) throws Exception {
        NMRPipeDataSetWriter writer = new NMRPipeDataSetWriter(null);
        if (displayDim > 0) {
            int nDim = data.getNumberDimensions();
            int[] sequence = new int[nDim];
            sequence[0] = displayDim - 1;
            int axis = 1;
            for (int d = 0; d < nDim; d++) {
                if (d != displayDim - 1) {
                    sequence[axis++] = d;
                }
            }
            writer.setDimSequence(sequence);
        }
        writer.write(data, out);
    }

    /**
     * @return true if nmrPipe is found and is at least the version tested
     */
    public static synchronized boolean isToolInstalled() {
        InstallationContext context = Installation.getInstance();
        if (!context.isToolSupported(InstallationContext.Tool.NMRPIPE, PIPE_MAJOR_TESTED, PIPE_MINOR_TESTED)) {
            return false;
        }
        String path = context.pathTo(InstallationContext.Tool.NMRPIPE);
        if (!path.equals(versionCheckedPath)) {
            versionSupported = checkVersion(path);
            versionCheckedPath = path;
        }
        return versionSupported;
    }

    /**
     * Ask nmrPipe for its version.
     *
     * @return true if it is the version tested or a later one
     */
    private static boolean checkVersion(String path) {
        try {
            ProcessBuilder pb = new ProcessBuilder(path, "-help");
            Installation.getInstance().setForPipe(pb);
            pb.redirectErrorStream(true);
            Process process = pb.start();
            process.getOutputStream().close();
            ReceiverThread answer = new ReceiverThread(process.getInputStream());
            answer.start();
            process.waitFor();
            answer.join();
            Matcher m = VERSION.matcher(answer.getOutput());
            if (!m.find()) {
                lg.warn(path + " -help states no version");
                return false;
            }
            int major = Integer.parseInt(m.group(1));
            int minor = Integer.parseInt(m.group(2));
            boolean supported = major > PIPE_MAJOR_TESTED || (major == PIPE_MAJOR_TESTED && minor >= PIPE_MINOR_TESTED);
            if (!supported) {
                lg.warn(path + " is version " + major + "." + minor + ", older than the version tested, "
                        + PIPE_MAJOR_TESTED + "." + PIPE_MINOR_TESTED);
            }
            return supported;
        } catch (Exception e) {
            lg.warn("asking " + path + " for its version", e);
            return false;
        }
    }

    /**
     * Run nmrPipe on the client's input.
     *
     * @param execution the run, which ends nmrPipe when the user stops it
     * @return the data nmrPipe produced, with the legacies, uniformity and state of the input
     * @throws WorkflowBuilderProcessingException if nmrPipe fails, with what it wrote on its
     *         standard error
     */
    public SweepWidthDataElement run(ExecutionContext execution) throws Exception {
        final SweepWidthDataElement input = client.getInputElement();
        if (input == null) {
            throw new WorkflowBuilderProcessingException("no input data for nmrPipe");
        }
        InstallationContext context = Installation.getInstance();
        ExternalCommand command = new ExternalCommand();
        client.addCommandLineArgs(command);
        List<String> cmdArray = new ArrayList<String>();
        cmdArray.add(context.pathTo(InstallationContext.Tool.NMRPIPE));
        cmdArray.addAll(command.getArguments());
        String commandLine = StringUtils.join(cmdArray, ' ');
        client.setLastRunCommand(commandLine);
        if (lg.isInfoEnabled()) {
            lg.info("running " + commandLine);
        }

        ProcessBuilder pb = new ProcessBuilder(cmdArray);
        context.setForPipe(pb);
        final Process process = pb.start();
        execution.register(process);
        ReceiverThread errors = new ReceiverThread(process.getErrorStream());
        errors.start();

        // The input is written on a thread of its own, so that nmrPipe never blocks on a full
        // output pipe while this thread is still writing.
        final int displayDim = client.getActiveZeroIndexed() + 1;
        final Exception[] writeFailure = new Exception[1];
        Thread feeder = new Thread("nmrPipe input") {
            @Override
            public void run() {
                try {
                    OutputStream os = process.getOutputStream();
                    try {
                        genPipe(input, displayDim, os);
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    writeFailure[0] = e;
                }
            }
        };
        feeder.setDaemon(true);
        feeder.start();

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        try {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        int exitCode = process.waitFor();
        feeder.join();
        errors.join();

        if (exitCode != 0) {
            throw new WorkflowBuilderProcessingException(commandLine + " failed, exit code " + exitCode + ": " + errors.getOutput().trim());
        }
        if (writeFailure[0] != null) {
            throw new WorkflowBuilderProcessingException("writing the input of " + commandLine, writeFailure[0]);
        }
        NMRPipeDataSetReader reader = new NMRPipeDataSetReader();
        SweepWidthDataElement output = (SweepWidthDataElement) reader.readStream(new ByteArrayInputStream(result.toByteArray()), new DataControl());
        output.copyLegaciesUniformityAndState(input);
        output.setActiveDimension(client.getActiveZeroIndexed());
        return output;
    }
}
