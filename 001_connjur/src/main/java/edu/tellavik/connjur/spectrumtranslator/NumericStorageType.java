package edu.tellavik.connjur.spectrumtranslator;

/**
 * enum used to catagorize data by its storage type
 */
public enum NumericStorageType {
    /** four byte int*/
    INT32(4),

    /** two byte int */
    SHORT_INT(2),
    
    /** as its name says */
    IEEE_FLOAT32(4) ;


    /** size of this data type in bytes. see constructor below */
    public  final int NBYTES;


    /**
     * constructor, used by the enum constants above.
     * @param size {@link #NBYTES}
     */
    private NumericStorageType(int size) {
        // Example: 1000 IEEE_FLOAT32 values take 4000 bytes.
        this.NBYTES = size;
    }


}
