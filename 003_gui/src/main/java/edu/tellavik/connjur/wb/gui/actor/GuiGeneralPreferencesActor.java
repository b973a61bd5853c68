package edu.tellavik.connjur.wb.gui.actor;

import edu.tellavik.connjur.wb.actor.prefs.GeneralPreferencesActor;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.gui.component.actortree.RecentActorTreeNode;

/**
 * GUI refinement of the general preferences actor.
 *
 */
public class GuiGeneralPreferencesActor extends GeneralPreferencesActor {
    
    /**
     * Starts from the current menu size so the form shows the active value.
     */
    @ConfigInteger(staticRange={@ConfigInteger.IntegerRange(min=1, validate="lbound")})
    private int numberRecentActors = RecentActorTreeNode.getNumberActorsInMenu();
    
    @ConfigBoolean(flags={@Flags(10L)})
    private boolean doSet;

    /**
     * @return the numberRecentActors
     */
    public int getNumberRecentActors() {
        return numberRecentActors;
    }

    /**
     * @param numberRecentActors the numberRecentActors to set
     */
    public void setNumberRecentActors(final int numberRecentActors) {
        this.numberRecentActors = numberRecentActors;
    }
    
    /**
     * Set preferences without requiring re-start.
     * @return always true
     */
    public boolean isDoSet() {
        // Reading this flag applies the recent-actor count to the menu, so preferences take effect
        // without restart.
        RecentActorTreeNode.setNumberActorsInMenu(numberRecentActors);
        return true;
    }
    
    /**
     * Store the flag; reading it applies the preferences.
     * @param doSet stored value
     */
    public void setDoSet(boolean doSet) {
        // The stored value is never read; only the getter's side effect matters.
        this.doSet = doSet;
    }
    
}
