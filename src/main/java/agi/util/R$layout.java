/*
 * Holds integer identifiers for three layouts, among them a spinner item and a preference layout.
 */
package agi.util;

public final class R$layout {
    public static final int simple_padded_spinner_item = 2131558687;
    public static final int url_configuration_preference = 2131558713;
    public static final int main = 2131558544;
}
