/*
 * Holds two resource identifiers as fixed compile-time integer constants.
 */
package app.res;

public final class ResIds {
    public static final int iconResId = 2131230995;
    public static final int placeholderResId = 2131231118;
}
