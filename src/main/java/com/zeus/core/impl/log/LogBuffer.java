/*
 * Keeps a process-wide, in-memory list of log entries, each prefixed with a timestamp line.
 * Callers read the list with getLogs and empty it with clearLogs.
 */
package com.zeus.core.impl.log;

import com.zeus.core.impl.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class LogBuffer {
    private static List logs = new ArrayList();

    public static void appendLog(String log) {
        if (logs != null && log != null) {
            logs.add(DateUtils.getDateStringOfYearMonthDayHourMinuteMillis(System.currentTimeMillis()) + ":\n" + log);
        }
    }

    public static List getLogs() {
        return logs;
    }

    public static void clearLogs() {
        if (logs != null) {
            logs.clear();
        }
    }
}
