package edu.tellavik.connjur.wb.xml;

import edu.tellavik.connjur.wb.strand.Strand;

/**
 * Return from attempt to read strand 
 */
public interface XMLStrandReturn extends XMLReturn {
  /**
   * @return the strand which was read
   */
  Strand getStrand();
}
