package edu.tellavik.connjur.wb.actor;

/**
 * Marks an actor that produces no data element, such as an exporter or a display; no portfolio
 * follows it.
 */
public interface NoDataElementOutput {
}
