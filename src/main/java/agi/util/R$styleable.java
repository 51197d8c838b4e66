/*
 * Pairs an attribute array with the index of its entry.
 */
package agi.util;

public final class R$styleable {
    /**
     * Index 0 selects the only entry, which equals R$attr.urlConfigurationKey.
     */
    public static final int UrlConfigurationPreference_urlConfigurationKey = 0;

    public static final int[] UrlConfigurationPreference = { 2130969620 };

}
