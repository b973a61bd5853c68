package edu.tellavik.connjur.wb.actor.prefs;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * Edits the general preferences. Subclasses add the settings as configuration fields; editing
 * them applies them.
 */
public class GeneralPreferencesActor extends Actor {

	/**
	 * Applying the settings is all there is to do.
	 */
	@Override
	public void subExecute(ExecutionContext context) throws Exception {
	}

	/** the preferences are no step of a dataflow */
	@Override
	public CanProcess canProcess(ProcessingContext context) {
		return CanProcess.NOT_SUPPORTED;
	}

	@Override
	public String getDescription() {
		return "General preferences";
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}
}
