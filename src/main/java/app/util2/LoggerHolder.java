/*
 * Holds one shared TaggedLogger whose tag is null.
 */
package app.util2;

public final class LoggerHolder {
    public static final TaggedLogger logger = new TaggedLogger(null);

    public static final TaggedLogger getLogger() {
        return logger;
    }
}
