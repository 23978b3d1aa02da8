// Stand-in for ZBar's Config (not served by any registry): the scanner setting names the app sets.
package net.sourceforge.zbar;

public class Config {
    /** Scan density along x: every n-th column is sampled. */
    public static final int X_DENSITY = 0x100;
    /** Scan density along y: every n-th row is sampled. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
