package agi.util;

/**
 * String resource id, resolved through a Context's resources.
 */
public final class R$string {
    /**
     * The name of the app used by android
     */
    public static final int app_name = 2131951821;
}
