/*
 * Log4j factory that creates GraphicLogger instances, so GraphicLogger.getLogger can cast its
 * result.
 */
package edu.tellavik.connjur.wb.gui;

import org.apache.log4j.spi.LoggerFactory;

public class GraphicLoggerFactory  implements LoggerFactory {

    public GraphicLoggerFactory() {
    }


    @Override
	public  GraphicLogger makeNewLoggerInstance(String name) {
        return new GraphicLogger(name);
	}

}
