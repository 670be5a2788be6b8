/*
 * Stand-in for the mtop SDK's log switches (mtop gateway SDK, not served).
 */
package mtopsdk.common.util;

public class TBSdkLog {
    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    /**
     * These flags are only stored and nothing reads them, unlike the mtop SDK, which filters its
     * logging by them.
     */
    private static volatile boolean tLogEnabled;
    private static volatile boolean printLog;
    private static volatile LogEnable logEnable = LogEnable.DebugEnable;

    public static void setTLogEnabled(boolean enabled) {
        tLogEnabled = enabled;
    }

    public static void setPrintLog(boolean enabled) {
        printLog = enabled;
    }

    public static void setLogEnable(LogEnable enable) {
        logEnable = enable;
    }
}
