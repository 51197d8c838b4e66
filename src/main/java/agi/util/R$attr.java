/*
 * Holds the integer identifier of the urlConfigurationKey attribute.
 */
package agi.util;

public final class R$attr {
    public static final int urlConfigurationKey = 2130969620;
}
