package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.wb.LineEndStreamReader;
import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.actor.ReceiverThread;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one of the toolkit's auxiliary programs (msa, msa_2d) on the section the interactive
 * program has loaded, with the client's arguments; each line it writes goes to the client's
 * {@link RowlandAuxiliaryClient#parseResponse}.
 */
public class RowlandAuxProcessor extends RToolkitProcessor {

    private final RowlandAuxiliaryClient auxClient;
    private final InstallationContext.Tool tool;

    /**
     * @param client the client to run the program for
     * @param tool the program
     */
    public RowlandAuxProcessor(RowlandAuxiliaryClient client, InstallationContext.Tool tool) {
        super(client);
        this.auxClient = client;
        this.tool = tool;
    }

    /**
     * @return the program run
     */
    public InstallationContext.Tool getTool() {
        return tool;
    }

    /**
     * Run the toolkit and the program for the client.
     *
     * @param minimumSectionSize number of values the result must hold at least
     */
    public void subExecute(ExecutionContext context, int minimumSectionSize) throws Exception {
        process(context, minimumSectionSize);
    }

    @Override
    protected void runAuxiliary(ExecutionContext context, File dir, File section) throws Exception {
        ExternalCommand commands = new ExternalCommand();
        auxClient.addCommandLineArgs(commands);
        List<String> command = new ArrayList<String>();
        command.add(Installation.getInstance().pathTo(tool));
        command.addAll(commands.getArguments());
        auxClient.setLastRunCommand(tool.program + " " + commands);
        Process p = start(context, command, dir, section);
        try {
            ReceiverThread errors = new ReceiverThread(p.getErrorStream());
            errors.start();
            p.getOutputStream().close();
            LineEndStreamReader reader = new LineEndStreamReader(p.getInputStream());
            String line;
            while ((line = reader.readFullLine(true)) != null) {
                auxClient.parseResponse(line, reader);
            }
            finish(p, errors, tool.program);
        } finally {
            p.destroy();
        }
    }

    /**
     * The interactive program is looked for in the directory of this processor's program.
     */
    @Override
    protected String toolkitPath() {
        File parent = new File(Installation.getInstance().pathTo(tool)).getParentFile();
        if (parent == null) {
            return RNMRTK;
        }
        return new File(parent, RNMRTK).getPath();
    }
}
