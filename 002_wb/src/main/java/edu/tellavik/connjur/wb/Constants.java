package edu.tellavik.connjur.wb;

/**
 * container for network constants 
 *
 */

public class Constants {

	/** maximum number of dimensions supported */
	public static final int MAX_DIM = 6;
	
	/** platform-specific separator string */
	public static final String newline = System.getProperty("line.separator");
	
	/** url of workbench html */
	public static final String URL_BASE = "http://www.workbench.example/";
	
	/** base of wiki help */
	public static final String URL_HELP_BASE = URL_BASE + "wbhelp/";
	
	/** base of wiki */
	public static final String URL_WIKI_BASE = URL_BASE + "wiki/";
	
   /** label for angles in units of PI */
   public static final String PI_RAD = "\u03c0 radians";
   /**
    * Unit label for angles measured in degrees.
    */
   public static final String DEGREES = "degrees"; 
   
   /**
    * Holds only constants; the private constructor blocks instantiation.
    */
   private Constants(){}  // prevent instantiation
}
