// Stands in for external.crash.reporting.client.CrashReporter (a crash reporting SDK, which no
// registry serves): there is no crash reporting backend here, so a reported error is printed.
package external.crash.reporting.client;

public final class CrashReporter {

    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable error) {
        error.printStackTrace();
    }
}
