package app.util2;

public class Logger {
    // ========================================================================
    // Data members
    // ========================================================================

    public static int logLevel = android.util.Log.INFO;
    /**
     * When true, findCallerIndex prints every frame it scans to standard output.
     */
    public static boolean verbose = false;
    /**
     * When true, the tag keeps the full class name; otherwise only the part after the last dot is
     * used.
     */
    public static boolean shortTags = false;

    // ========================================================================
    // Public functions
    // ========================================================================

    /**
     * Turns on logging at the given level.
     *
     * @param idx the level of log to display from "verbose" to
     *            "error".
     *            @see android.util.Log definitions.
     */
    public static void setLogLevel(int idx) {
        // Values of 8 and above fall back to INFO. Lower values, negatives included, are taken as
        // they are.
        if (idx < 8)
            Logger.logLevel = idx;
        else
            Logger.logLevel = android.util.Log.INFO;
        // Goes to standard output rather than through the level check, so it prints whatever the
        // level.
        System.out.println("I/ Log enabled, setting loglevel to "
                + Logger.logLevel);
    }

    /**
     * Turns off all logging.
     */
    public static void disable() {
        // 8 is above every android.util.Log level
        Logger.logLevel = 8;
        System.out.println("I/ Log disabled");
    }


    /**
     * Outputs an info message log
     *
     * @param obj The value to be output as a log
     */
    public static int info(String obj) {
        // Each public method resolves the caller's frame, so the tag and message name the calling
        // class, method and line.
        StackTraceElement ste = getCallerElement();
        return printInfo(formatTag(ste), formatMessage(obj, ste));
    }

    /**
     * Outputs an error message log
     *
     * @param obj The value to be output as a log
     */
    public static int error(String obj) {
        StackTraceElement ste = getCallerElement();
        return printError(formatTag(ste), formatMessage(obj, ste));
    }

    /**
     * Outputs an error message log
     *
     * @param obj The value to be output as a log
     * @param t   The throwable of this log entry
     */
    public static int error(String obj, Throwable t) {
        StackTraceElement ste = getCallerElement();
        return printErrorWithThrowable(formatTag(ste), formatMessage(obj, ste), t);
    }

    /**
     * Outputs an debug message log
     *
     * @param obj The value to be output as a log
     */
    public static int debug(String obj) {
        StackTraceElement ste = getCallerElement();
        return printDebug(formatTag(ste), formatMessage(obj, ste));
    }

    /**
     * Outputs an verbose message log
     *
     * @param obj The value to be output as a log
     */
    public static int verboseLog(String obj) {
        StackTraceElement ste = getCallerElement();
        return printVerbose(formatTag(ste), formatMessage(obj, ste));
    }

    /**
     * Outputs an warning message log
     *
     * @param obj The value to be output as a log
     */
    public static int warn(String obj) {
        StackTraceElement ste = getCallerElement();
        return printWarn(formatTag(ste), formatMessage(obj, ste));
    }

    /**
     * Formats a message to a certain format
     *
     * @param msg    the message to be formatted
     * @param caller the stack trace element for the calling function
     * @return the formatted message
     */
    public static String formatMessage(String msg, StackTraceElement caller) {
        StringBuilder sb;
        // A null message yields a single space with no caller details.
        if (msg == null) {
            return " ";
        }
        sb = new StringBuilder(msg);
        sb.append(" in ");
        sb.append(caller.getMethodName());
        sb.append("() ");
        sb.append(" at ");
        sb.append(Integer.toString(caller.getLineNumber()));
        return sb.toString();
    }

    /**
     * Formats a message tag to use with the system log
     *
     * @param caller the stack trace element for the calling function
     * @return the formatted tag
     */
    public static String formatTag(StackTraceElement caller) {
        // "a.b.Foo" gives the tag "agi: Foo"; a name without dots is used as it is.
        StringBuilder sb = new StringBuilder("agi: ");
        String className = caller.getClassName();
        if (shortTags || className.indexOf(".") == -1) {
            sb.append(className);
        } else {
            sb.append(className.substring(className.lastIndexOf(".") + 1));
        }
        return sb.toString();
    }

    /**
     * Retrieves the calling method's stack element
     *
     * @param idx the index of the stack trace to retrieve
     * @return the calling method's stack trace element
     */
    public static StackTraceElement getStackElement(int idx) {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        // -1 asks for a search. Any other index is used directly and must lie within the current
        // stack.
        if (idx == -1) {
            // figure out index
            idx = findCallerIndex(ste);
        }
        return ste[idx];
    }

    /**
     * Retrieves the calling method's stack element
     *
     * @return the calling method's stack trace element
     */
    public static StackTraceElement getCallerElement() {
        return getStackElement(-1);
    }

    /**
     * Retrieves the index of the calling method's stack element
     *
     * @param stack the stack trace to check for the calling method
     * @return the index of the calling method's stack element
     */
    public static int findCallerIndex(StackTraceElement[] stack) {
        // Frames with this class name count as log frames, and the first frame after such a run is
        // taken as the caller.
        String logClassName = Logger.class.getName();
        String name;
        int last = 0;

        // If no log frame is ever seen, last stays 0 and the result is index 1.
        for (int i = 0; i < stack.length; i++) {
            if (verbose) {
                System.out.println("v [" + Integer.toString(i) + "] "
                        + stack[i]);
            }

            name = stack[i].getClassName();

            // This wants to be set to the last stack index of the log
            // class
            if (name.equals(logClassName)) {
                // Kept for the fallback used when no frame follows a log frame.
                last = i;
            }

            // This is what we treat as the outer caller
            if (i > 0 && stack[i - 1].getClassName().equals(logClassName)
                    && !name.equals(logClassName)) {
                return i;
            }
        }
        // we shouldn't actually get here but if we do then the pertinent data is
        // one beyond the last Log method
        return last + 1;
    }

    public static int getLogLevel() {
        return logLevel;
    }


    /**
     * Each print method returns -1 when its level is below logLevel, and otherwise returns the
     * android.util.Log result.
     */
    public static int printError(String tag, String msg) {
        if (logLevel > android.util.Log.ERROR) {
            return -1;
        }
        return android.util.Log.e(tag, msg);
    }

    public static int printErrorWithThrowable(String tag, String msg, Throwable t) {
        if (logLevel > android.util.Log.ERROR) {
            return -1;
        }
        return android.util.Log.e(tag, msg, t);
    }

    public static int printDebug(String tag, String msg) {
        if (logLevel > android.util.Log.DEBUG) {
            return -1;
        }
        return android.util.Log.d(tag, msg);
    }

    public static int printInfo(String tag, String msg) {
        if (logLevel > android.util.Log.INFO) {
            return -1;
        }
        return android.util.Log.i(tag, msg);
    }


    public static int printInfoWithThrowable(String tag, String msg, Throwable t) {
        if (logLevel > android.util.Log.INFO) {
            return -1;
        }
        return android.util.Log.i(tag, msg, t);
    }

    public static int printVerbose(String tag, String msg) {
        if (logLevel > android.util.Log.VERBOSE) {
            return -1;
        }
        return android.util.Log.v(tag, msg);
    }

    public static int printWarn(String tag, String msg) {
        if (logLevel > android.util.Log.WARN) {
            return -1;
        }
        return android.util.Log.w(tag, msg);
    }

}
