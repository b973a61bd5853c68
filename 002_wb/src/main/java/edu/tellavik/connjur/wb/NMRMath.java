package edu.tellavik.connjur.wb;

/**
 * Numeric helpers. Its public static methods are also the functions a ConfigExpression formula
 * can call.
 */
public class NMRMath {

    private NMRMath() {
        // has only static methods
    }

    /**
     * @return true if n is a Fourier number, a power of two
     */
    public static boolean isFourierNumber(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * @return the smallest Fourier number (power of two) not below n, e.g. 512 for 300
     */
    public static int nextFourierNumber(int n) {
        int f = 1;
        while (f < n) {
            f <<= 1;
        }
        return f;
    }
}
