package edu.tellavik.connjur.wb.strand;

/**
 * Interface to identify unique strand
 */

public interface StrandIdentifier {
    
    /**
     * Get the assigned user associated with the strand
     * @return the assigned user associated with the strand
     */
    public String getUser();
   
    /**
     * Get the name of the strand
     * @return the name of the strand
     */
    public String getName();

}
