package edu.tellavik.connjur.wb.gui;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Log4J messages useful for graphics.
 */

public class GraphicLogger extends Logger {

    /**
     * Graphic logging level.
     */
    public static final Level GRAPHICS = new GraphicsLevel();
    
    /**
     * With log4j's INFO at 20000 and DEBUG at 10000, this level is 19900. It is therefore enabled
     * wherever INFO is, and also at DEBUG.
     */
    private static class GraphicsLevel extends Level {

	private GraphicsLevel() {
	    // Just below INFO, above DEBUG
	    super(org.apache.log4j.Priority.INFO_INT - 100, "GRAPHICS", INFO.getSyslogEquivalent());
	    assert toInt() < Level.INFO.toInt();
	    assert toInt() > Level.DEBUG.toInt();
	}
    }
    
 

    private static LoggerFactory myFactory = new GraphicLoggerFactory();
    
    public GraphicLogger(String name) {
        super(name);
    }

    public static GraphicLogger getLogger(String  name) {
        // The cast holds only if log4j creates the logger through myFactory. The name must not be
        // requested first through plain Logger.getLogger, or the existing Logger is returned and
        // the cast fails.
        return (GraphicLogger)Logger.getLogger(name, myFactory);
    }

    public static GraphicLogger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * Convenience method, identical to isEnabledFor(GRAPHICS)
     * @return true if graphics logging is enabled. 
     */
    public boolean isGraphicsEnabled() {
        return isEnabledFor(GRAPHICS);
    }
    
    /**
     * Log a graphics level message.
     * @param message data to log 
     */
    public void graphics(Object message) {
        super.log(GRAPHICS, message);
    }

}
