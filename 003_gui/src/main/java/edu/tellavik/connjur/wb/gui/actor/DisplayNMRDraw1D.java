/*
 * Shows a one-dimensional spectrum in NMRDraw: subExecute writes the input data as a pipe file in
 * the temp directory and launches NMRDraw on it in a window sized to the screen. The launch
 * happens only when displayWhenRun is set, or when setDisplayNow runs the actor with
 * commandDisplay raised. Without a commandchannel system property the tool is started directly,
 * optionally waiting for it to exit. With one, a bash script is written and its path is sent to
 * that channel file by a daemon AsyncWriter thread, which subExecute polls for completion. The
 * class also translates between dimension numbers and their descriptions for the configuration UI.
 */
package edu.tellavik.connjur.wb.gui.actor;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.Config;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.ExecutionTrace;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.actor.CjFile;
import edu.tellavik.connjur.wb.actor.DisplayActor;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.ReceiverThread;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.FlaggedConfigAttributes;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.InfoContext;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.PlaceholderContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.nmrpipe.NMRPipeProcessor;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Display data in NMRDraw.
 * <p>
 * This works by writing a data file and executing the NMRDraw command.
 * The actor can consume 1D data.
 *
 */
public class DisplayNMRDraw1D extends FlowActor implements DisplayActor, FlaggedConfigAttributes, Config.Translator  {
    
    /**
     * Prefix the temp file.
     */
    public static final String TEMP_FILE_PREFIX = "Connjur-";
    /**
     * Suffix of the temp file.
     */
    public static final String TEMP_FILE_SUFFIX = "pipe";
    
    public static final int DRAW_WAIT = 5000;
    
    @ConfigBoolean
    private boolean displayWhenRun = false;
    
    @ConfigBoolean
    private boolean waitForClose = false;
    
    @ConfigBoolean(flags={@Flags(65L)})
    private boolean displayNow = false;
    
    /**
     * True only while setDisplayNow runs execute, so subExecute displays even when displayWhenRun
     * is off.
     */
    private boolean commandDisplay = false;
    
    /**
     * Static, so the NMRDraw path is looked up once and shared by every instance.
     */
    private static String executable = null; // cached executable
    
    protected SweepWidthDataElement data;
    /**
     * Set by setInfo from the reconstruction identifier; it forms part of the temp file name.
     */
    protected String reconstructionString;
    private InfoContext infoContext;
    /**
     * Static counter appended to script names, so successive scripts in one JVM get different
     * names.
     */
    private static int commandFileSeq = 1;
    /**
     * Static: once a channel write times out, every later channel launch by any instance fails at
     * once.
     */
    private static boolean pipeFailed = false;
    
    public DisplayNMRDraw1D() {
        super();
        setProcessState(Actor.ProcessState.WAITING_START);
    }
    
    @Override
    public void setInfo(InfoContext context) {
        String raw = context.reconstructionIdentifier();
        // replace non word characters
        reconstructionString = raw.trim().replaceAll("\\W", "_");
        infoContext = context;
    }
    
    @Override
    public boolean isToolInstalled() {
        InstallationContext context = Installation.getInstance();
        return context.isToolSupported(InstallationContext.Tool.NMRDRAW, NMRPipeProcessor.PIPE_MAJOR_TESTED, NMRPipeProcessor.PIPE_MINOR_TESTED);
    }
    
    @Override
    public void acceptInput(DataElement dataElement) {
        data = (SweepWidthDataElement)dataElement;
    }
    
    @Override
    public void connect(DataElement input, DataElement output) {
        data = (SweepWidthDataElement)input;
        final boolean complete = getProcessState() == Actor.ProcessState.COMPLETE;
        // A completed actor whose new input holds only metadata is put back to WAITING_START.
        if (complete && data.isMetaDataOnly()) {
            pState = Actor.ProcessState.WAITING_START;
        }
        assert(output == null); // consumes only
    }
    
    @Override
    public Actor.CanProcess canProcess(ProcessingContext context) {
        if (context.inputDataElement().getNumberDimensions() == 1) {
            return Actor.CanProcess.SUPPORTED;
        }
        return Actor.CanProcess.NOT_SUPPORTED;
    }
    
    @Override
    public String getDescription() {
        return "NMRDraw display";
    }
    
    /**
     * Write the data to a file.
     */
    protected void genPipeFile(final OutputStream out) throws Exception {
        int displayDim = 1;
        if (!data.isUniform()) {
            displayDim = 0; // no uniform data -- show all.
        }
        NMRPipeProcessor.genPipe(data, displayDim, out);
    }
    
    @Override
    public void subExecute(ExecutionContext ctx) throws Exception {
        
        if (!commandDisplay && !displayWhenRun) {
            return;  // don't display unless requested to
        }
        
        InstallationContext context = Installation.getInstance();
        
        if (executable == null) {
            executable = context.pathTo(InstallationContext.Tool.NMRDRAW);
        }
        
        File tempfile = CjFile.get().tempfile(
                TEMP_FILE_PREFIX + reconstructionString
                , TEMP_FILE_SUFFIX, context.getTempDir());
        
        // The stream is closed in the finally, so the file is finished and released before NMRDraw
        // reads it.
        FileOutputStream fos = new FileOutputStream(tempfile);
        
        try {
            genPipeFile(fos);
        } finally {
            fos.close();
        }
        
        // Builds: executable -frp 1 -size width height -in tempfile, with width and height taken
        // from the largest window bounds, e.g. bounds of 1920 by 1040 give '-size 1920 1040'.
        ArrayList<String> cmdArray = new ArrayList<String>();
        
        cmdArray.add(executable);
        
        String[] baseCommands = new String[] { "-frp", "1", "-size" };
        for (String s : baseCommands) {
            cmdArray.add(s);
        }
        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle r = ge.getMaximumWindowBounds();
        
        cmdArray.add(Integer.toString(r.width));
        cmdArray.add(Integer.toString(r.height));
        
        cmdArray.add("-in");
        cmdArray.add(tempfile.getAbsolutePath());
        
        String[] cmds = cmdArray.toArray(new String[0]);
        
        String cmdString = null;
        
        // cmdString is built only when info logging is on and stays null otherwise; later it is
        // used only in info-level logging.
        if (lg.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder(ExecutionTrace.ident(this));
            sb.append(" executing commands: ");
            for (String s : cmds) {
                sb.append('\'');
                sb.append(s);
                sb.append("' ");
            }
            cmdString = sb.toString();
            lg.info(cmdString);
        }
        
        // This system property selects the launch mode: when absent, NMRDraw starts as a child
        // process; when present, it names a channel file that receives a script path.
        String cmdChannel = System.getProperty("commandchannel");
        
        ProcessBuilder pb = new ProcessBuilder(cmds);
        
        if (cmdChannel == null) {

            Installation.getInstance().setForPipe(pb);
            final Process p = pb.start();

            // Stdin is closed at once, since NMRDraw is given no input on it.
            p.getOutputStream().close();
            
            // Waiting mode: both output streams are drained on their own threads while waitFor
            // blocks. The readers are joined so their output is complete, their exceptions are
            // rethrown, and a nonzero exit raises a RuntimeException carrying stderr.
            if (waitForClose) {
                ReceiverThread errReader = new ReceiverThread(p.getErrorStream());
                ReceiverThread outReader = new ReceiverThread(p.getInputStream());
                
                outReader.start();
                errReader.start();

                p.waitFor();        
                
                outReader.join();
                errReader.join();
                
                if (lg.isInfoEnabled()) {
                    lg.info(cmdString  + " messages:" + CodeUtil.NEWLINE + errReader.getOutput());
                    lg.info(cmdString  + " output:" + CodeUtil.NEWLINE + outReader.getOutput());
                }
                rethrowIfNotNull(outReader.getCaught());
                rethrowIfNotNull(errReader.getCaught());
                
                if (p.exitValue() != 0) {
                    throw new RuntimeException("Exit code " + p.exitValue() + " " + errReader.getOutput());
                }
            } else {
                // Drained in the background, so the tool never blocks on a full pipe.
                new ReceiverThread(p.getErrorStream()).start();
                new ReceiverThread(p.getInputStream()).start();
            }
        } else {
            // Set by an earlier timed-out write; the channel is not tried again.
            if (pipeFailed) {
                throw new WorkflowBuilderProcessingException("Pipe " + cmdChannel + " has failed; please save work and restart");
            }
            assert(cmdChannel != null);
            File channel = new File(cmdChannel);
            if (!channel.exists()) {
                throw new WorkflowBuilderProcessingException(channelDescription(cmdChannel) + " does not exist");
            }
            if (!channel.canWrite()) {
                throw new WorkflowBuilderProcessingException(channelDescription(cmdChannel) + " is not writable");
                
            }
            // Fallback number, used when the channel path contains no digits.
            int digitPart = 328;
            // Captures the first run of digits in the path, e.g. '/tmp/draw17.fifo' gives 17, and
            // the first script is then named Draw171.
            Pattern digits = Pattern.compile("\\D*(\\d+).*");
            Matcher m = digits.matcher(cmdChannel);
            if (m.matches()) {
                digitPart = Integer.parseInt(m.group(1));
            }
                
            File cmdFile = new File(context.getTempDir(), "Draw" + digitPart + (commandFileSeq++));
            
            // Registered for deletion after the run; this requires setInfo to have been called
            // first.
            infoContext.deleteAfterRun(cmdFile);
            
            PrintWriter cmdWriter = new PrintWriter(new FileWriter(cmdFile));
            
            cmdWriter.println("#!/bin/bash");

            // The arguments are joined by single spaces with no quoting. The script runs them
            // under tcsh after exporting the pipe environment.
            String commandString = StringUtils.join(cmds, ' ');
            if (lg.isInfoEnabled()) {
                lg.info("sending '" + commandString + "' to fifo " + cmdChannel);
            }
            
            // export the pipe environment in the script
            Map<String, String> env = Installation.getInstance().mapForPipe(pb);
            // Each entry becomes a line 'export KEY=value', written before the tcsh line.
            for (Map.Entry<String, String> entry : env.entrySet()) {
                cmdWriter.print("export ");
                cmdWriter.print(entry.getKey());
                cmdWriter.print("=");
                cmdWriter.println(entry.getValue());
            }
            cmdWriter.print("tcsh ");
            cmdWriter.println(commandString);
            
            String drawLaunchingScript = cmdFile.getAbsolutePath();
            
            if (lg.isInfoEnabled()) {
                lg.info("channel command: " + drawLaunchingScript);
            }
            
            // Closed before setExecutable and before the path is sent, so the script contents are
            // flushed before its path is published.
            cmdWriter.close();
            
            // The false argument makes the script executable for all users, not only the owner.
            if (!cmdFile.setExecutable(true, false)) {
                throw new  WorkflowBuilderProcessingException("Unable to set " + cmdFile.getAbsolutePath() + " to execute");
            }

            // issue command and wait for pipe to read it
            AsyncWriter aw = new AsyncWriter(channel, drawLaunchingScript);
            Thread t = new Thread(aw, cmdFile.getAbsolutePath() + " reader");
            // Daemon, because opening a FIFO for writing blocks until a reader opens it; a stuck
            // writer then cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
            
            final int waitSlice = 50;
            // Polls up to 100 times at 50 ms, about 5 seconds in all, and stops as soon as the
            // writer sets done.
            for (int i = 0; i < 100 && !aw.done.get(); i++) {
                Thread.sleep(waitSlice);
            }
            // An I/O failure in the writer is rethrown before the timeout check, since done is
            // also set on failure.
            if (aw.excp != null) {
                throw aw.excp;
            }
            // Still not done: the writer thread is left blocked, and pipeFailed is raised so later
            // launches fail at once.
            if (!aw.done.get()) {
                // write did not finish in time; mark the channel as failed
                pipeFailed = true;
                throw new  WorkflowBuilderProcessingException("Unable to execute script " + drawLaunchingScript + " through command channel " + cmdChannel);
            }
        }
    }
    
    private String channelDescription(String cmdChannel) {
        return "Command channel fifo specified by commandchannel system property, " + cmdChannel;
    }

    @Override
    public DataElement getResult() {
        return null;
    }
    
    public boolean isDisplayWhenRun() {
        return displayWhenRun;
    }
    
    public void setDisplayWhenRun(boolean displayWhenRun) {
        this.displayWhenRun = displayWhenRun;
    }
    
    public boolean isDisplayNow() {
        // always reported as unset
        return false;
    }
    
    public void setDisplayNow(boolean displayNow) {
        if (displayNow) {
            if (!isToolInstalled()) {
                throw new WorkflowBuilderProcessingException("NMRDraw not installed");
            }
            // Metadata-only or virtual data has nothing to draw, so the user is told and listeners
            // get a CONFIG_CHANGE instead of an error.
            if (data.isMetaDataOnly() || data.isVirtual()) {
                UserNotifier.getInstance().tellUser("Data not currently viewable");
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
                return;
            }
            // Failures are detected by comparing lastException before and after execute; a
            // different object means this call failed.
            Exception before = lastException();
            try {
                // commandDisplay lets subExecute display even with displayWhenRun off, and the
                // finally resets it whatever happens.
                this.commandDisplay = true;
                this.execute(new PlaceholderContext());
            } finally {
                this.commandDisplay = false;
                Exception e = lastException();
                if (e != before) {
                    // A WorkflowBuilderProcessingException is rethrown as is; any other exception
                    // is wrapped with the message 'error calling NMRDraw'.
                    if (e instanceof WorkflowBuilderProcessingException) {
                        throw (WorkflowBuilderProcessingException)e;
                    }
                    throw new WorkflowBuilderProcessingException("error calling NMRDraw", e);
                }
            }
        }
    }

    public boolean isWaitForClose() {
        return waitForClose;
    }

    public void setWaitForClose(boolean waitForClose) {
        this.waitForClose = waitForClose;
    }
    
    public Config.Translator us() {
        return this;
    }
    
    // translator stuff starts here
    @Override
    public Object internalToUser(Object value) {
        if (value != null) {
            // A null value shows as a single space, and without data the number is returned
            // unchanged.
            Integer dim = (Integer)value;
            if (data == null) {
                return dim;
            }
            // Dimension numbers are one-based, so 2 reads getDataByDim(1) and is shown as that
            // dimension's description.
            DimInfo di = data.getDataByDim(dim - 1);
            return ActiveDimensionActor.describeDimension(di);
        }
        return " ";
    }

    @Override
    public Object userToInternal(Object value) {
        // Parses the description back to a number; value must be non-null, since toString is
        // called on it.
        return ActiveDimensionActor.descriptionToDimension(value.toString());
    }
    
    /**
     * Writes the command to the channel file off the caller's thread. done is set in finally, so
     * the polling loop in subExecute ends on success and on failure alike.
     */
    private static class AsyncWriter implements Runnable {
        final File file;
        final String cmd;
        Exception excp = null;
        AtomicBoolean done = new AtomicBoolean(false);
        
        AsyncWriter(File file, String cmd) {
            this.file = file;
            this.cmd = cmd;
        }
        
        @Override
        public void run() {
            try {
                // If the file is not writable, nothing is written, yet done is set and excp stays
                // null, so subExecute treats the command as sent.
                if (file.canWrite()) {
                    try (FileWriter fw = new FileWriter(file)) {
                        fw.append(cmd);
                    }
                }
            } catch (IOException e) {
                excp = e;
            } finally {
                done.set(true);
            }
        }
    }

    
    /**
     * Used after the reader threads are joined, to surface any exception they caught.
     */
    public static final void rethrowIfNotNull(final Exception e) throws Exception {
        if (e != null) {
            throw e;
        }
    }
}
