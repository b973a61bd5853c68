package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;

import java.util.Collection;

/**
 * Snapshot of an actor's config values, variables and delete-pending flag, so edits can be
 * detected with isModified and undone with rollback.
 */
public class Checkpoint {
	
	private ActorElement actorElement;

	private boolean isDeleted;

	// store orig values of config
	private final int numberConfigs;
	private final Config[] configs;
	private final Object[] values;
	
	// store orig values of variables
	private int numberVariables;
	private ConfigExpressionState[] vars;
	
		
	/**
	 * The set of Configs is fixed here; only the variable list is rebuilt later.
	 */
	public Checkpoint(ActorElement ae) {
		actorElement = ae;

		Collection<Config> configCollection = actorElement.getConfigs();
		
		numberConfigs = configCollection.size();
		configs = new Config[numberConfigs];
		values = new Object[numberConfigs];

		int arrayIndex = 0;
		for(Config c : configCollection) {
			configs[arrayIndex++] = c;
		}
		
		constructVariables();		
		
		// record is overridable and runs before any subclass fields are assigned.
		record();
	}
	
	private void constructVariables() {
		Collection<ConfigExpression> variableCollection = actorElement.getVariables();
		
		numberVariables = variableCollection.size();
		vars = new ConfigExpressionState[numberVariables];
		// variables can be added, but not deleted
		
		int arrayIndex = 0;
		for(ConfigExpression ce : variableCollection) {
			vars[arrayIndex++] = new ConfigExpressionState(ce);
		}
	}
	
	public void record() {
		for (int i = 0 ; i < numberConfigs ; i++) {
			values[i] = configs[i].getValue();
		}
		
		// When the variable count has changed, the states are rebuilt from the current list so
		// every variable is recorded anew.
		if (actorElement.getVariables().size() != numberVariables) {
			// new variables should be blank, but better safe than sorry
			constructVariables();
		}
		
		for(ConfigExpressionState  ces : vars) {
			ces.record();
		}
		
		isDeleted = actorElement.isDeletePending();
	}
	
	public boolean isModified() {
		
		// Any change in the variable count counts as a modification before any value is compared.
		if (actorElement.getVariables().size() != numberVariables) {
			// if number variables has changed we were changed
			return true;
		}

		for (int i = 0 ; i < numberConfigs ; i++) {
			if (CodeUtil.areDifferent(values[i], configs[i].getValue()))  return true;
		}
		
		for(ConfigExpressionState  ces : vars) {
			if (ces.isModified()) return true;
		}
		
		if (isDeleted != actorElement.isDeletePending()) return true;
		
		return false;
	}

	public void rollback() {
		// put the recorded config values back into the actor
		for (int i = 0; i < numberConfigs; i++) {
			Object previousValue = null;
			try {
    			final Config.Accessor accessor = configs[i].getAccessor();
    			previousValue = values[i];
                accessor.directSet(previousValue);
			} catch (Exception e) {
	            throw new WorkflowBuilderProcessingException("Checkpoint.rollback on " + ExecutionTrace.describe(configs[i].reflectionField) + " "+ previousValue, e );
	        }
		}
		
		// Every current variable is marked delete-pending first, so variables added after record
		// stay deleted; only the recorded ones are revived below.
		for(ConfigExpression cer : actorElement.getVariables()) {
			// this will mark all the values as null/delete
			// we count on immutability to rollback the values
			cer.setDeletePending(true);
		}
		
		for(ConfigExpressionState  ces : vars) {
			// restore them
			ces.rollback();
		}
		
		// The actor's own deletion state is restored last, after its configs and variables.
		actorElement.setDelete(isDeleted, false);
	}
	
	// recorded formula and deletion state of a variable
	private static class ConfigExpressionState {
		final ConfigExpression variable;

		String formula; 
		boolean markedForDeletion;

		ConfigExpressionState(ConfigExpression variable) {
			this.variable  = variable;
		}

		public void record() {
			formula = variable.getFormula();
			markedForDeletion = variable.isDeletePending();
		}

		public boolean isModified() {
			if (markedForDeletion != variable.isDeletePending()) return true;
			return !formula.equals(variable.getFormula());
		}

		public void rollback() {
			// The formula is put back through directSetFormula before the delete flag is restored.
			variable.directSetFormula(formula);
			variable.setDeletePending(markedForDeletion);
		}
	}
}
