package edu.tellavik.connjur.wb.actor.prefs;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;

/**
 * Preference actor for where an outside program is installed: choose the tool, then set its
 * location, the path of its executable. The location is kept as a user preference when the editor
 * reads doSet at Apply or OK, and {@link Installation#pathTo} returns it from then on; an empty
 * location goes back to looking up the tool's program on the PATH.
 */
public class ToolLocationActor extends Actor {

    @ConfigEnum
    private InstallationContext.Tool tool = InstallationContext.Tool.NMRPIPE;

    @ConfigString
    private String location = storedLocation(tool);

    @ConfigBoolean(flags = { @Flags(10L) })
    private boolean doSet;

    public ToolLocationActor() {
        setProcessState(ProcessState.WAITING_START);
    }

    private static String storedLocation(InstallationContext.Tool tool) {
        String stored = Installation.getToolLocation(tool);
        return stored != null ? stored : "";
    }

    public InstallationContext.Tool getTool() {
        return tool;
    }

    /**
     * The location shown becomes that of the tool chosen; listeners hear of it with CONFIG_CHANGE.
     */
    public void setTool(InstallationContext.Tool tool) {
        this.tool = tool;
        location = storedLocation(tool);
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }

    public String getLocation() {
        return location;
    }

    /**
     * @param location path of the tool's executable; empty to look the tool up on the PATH
     */
    public void setLocation(String location) {
        this.location = location != null ? location.trim() : "";
    }

    /**
     * Store the location of the tool.
     * @return always true
     */
    public boolean isDoSet() {
        Installation.setToolLocation(tool, location);
        return true;
    }

    /**
     * Store the flag; reading it stores the location.
     * @param doSet stored value
     */
    public void setDoSet(boolean doSet) {
        this.doSet = doSet;
    }

    /**
     * Setting the location is all there is to do.
     */
    @Override
    public void subExecute(ExecutionContext context) {
    }

    /**
     * A preference actor works on no data.
     */
    @Override
    public CanProcess canProcess(ProcessingContext context) {
        return CanProcess.NOT_SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "Tool locations";
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }
}
