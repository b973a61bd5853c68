/*
 * Test actor that ignores its input, produces no output and throws from subExecute only while
 * generateError is true; canProcess always reports SUPPORTED.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * Test actor that may generate an error.
 */
public class ErrorActor extends FlowActor implements NoDataElementOutput {

	/**
	 * Should this actor generate an error?
	 */
	@ConfigBoolean
	boolean generateError = false;

	/**
	 * ctor.
	 */
	public ErrorActor() {
		super();
		setProcessState(ProcessState.WAITING_START);
	}

	/**
	 * @return generated error?
	 */
	public boolean isGenerateError() {
		return generateError;
	}

	/**
	 * @param generateError
	 */
	public void setGenerateError(boolean generateError) {
		this.generateError = generateError;
	}

	@Override
	public void acceptInput(DataElement dataElement) {
	}

	@Override
	public void connect(DataElement input, DataElement output) {
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {
		if (generateError) {
			// The message names the class through getClassname, so the failing actor can be found
			// in a workflow.
			throw new WorkflowBuilderProcessingException("Error from " + getClassname());
		}
	}

	@Override
	public DataElement getResult() {
		// Always null, as this actor has no output element.
		return null;
	}

	@Override
	public CanProcess canProcess(ProcessingContext context) {
		return CanProcess.SUPPORTED;
	}

	@Override
	public String getDescription() {
		return "Create error";
	}

}
