package edu.tellavik.connjur.wb.xml;

/**
 * Common part of reading various parts of XML files 
 */
public interface XMLReturn {
  /**
   * @return true if everything is ok 
   */
  boolean canCreate();

  /**
   * @return true if the version read is correct
   */
  boolean isCorrectVersion();

  /**
   * @return message for user from the parsing
   */
  String getMessage();

}
