// Stands in for the zbar barcode library (net.sourceforge.zbar, native, not served): the scanner settings the app sets.
package net.sourceforge.zbar;

public class Config {
    /** Scan line spacing along x and y. */
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
