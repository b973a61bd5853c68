/*
 * Unchecked exception whose message also carries the cause's message, or the cause's class name
 * when that message is null.
 */
package edu.tellavik.connjur.wb;

/**
 * An exception thrown when there is a problem executing the code.
 */
public class WorkflowBuilderProcessingException extends RuntimeException {

  /**
   * @param message
   *          meaningful to user
   * @param cause
   *          details
   */
  public WorkflowBuilderProcessingException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @param message
   *          describe error
   */
  public WorkflowBuilderProcessingException(String message) {
    super(message);
  }

  @Override
  public String getMessage() {
    String msg = super.getMessage();
    Throwable t = getCause();
    if (t != null) {
      String causeMsg = t.getMessage();
      if (causeMsg != null) {
        // For example, "error decoding" with a cause saying "disk full" becomes "error decoding
        // disk full".
        msg += " " + causeMsg;
      } else {
        // Uses ExecutionTrace.justClassName so a cause without a message still names its type.
        msg += (" " + ExecutionTrace.justClassName(t));
      }
    }
    return msg;
  }

}
