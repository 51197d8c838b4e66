/*
 * Holds the integer identifier of the raw urls resource.
 */
package agi.util;

public final class R$raw {
    public static final int urls = 2131886086;

}
