/*
 * Captures uncaught exceptions as stack-trace text, stores them through ErrorStore, and later
 * sends stored entries and network errors as analytics error events. init must run first: it opens
 * the store and installs CrashHandler as the process-wide default handler. On a crash,
 * CrashHandler saves the trace on the crashing thread before passing the crash on.
 * reportStoredErrors posts a task that reads every saved row, sends one "crash" event per row and
 * then deletes those rows. clearErrors closes the store, so saves and queries do nothing until
 * init opens it again.
 */
package com.zeus.core.impl.debug2;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.errordb.ErrorStore;
import com.zeus.core.impl.error.ErrorInfoModel;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 崩溃/异常上报
 */
public abstract class ErrorReporter {
    private static final String TAG = "com.zeus.core.impl.debug2.ErrorReporter";
    /**
     * Holds the default handler that was set before CrashHandler was installed. It may be null, in
     * which case a crash is only saved and nothing is called after.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LogUtils.e(TAG, "[uncaughtException] Thread=" + t.getName() + "," + "Throwable=" + e.getMessage());
            try {
                // 保存异常信息
                String stackTraceInfo = getStackTrace(e);
                LogUtils.e(TAG, "[uncaughtException stackTraceInfo] " + stackTraceInfo);
                // getStackTrace returns "" when printing fails, and that empty text is not stored.
                if (!TextUtils.isEmpty(stackTraceInfo)) {
                    ErrorInfoModel errorInfoModel = new ErrorInfoModel();
                    errorInfoModel.setValue(stackTraceInfo);
                    ErrorStore.getInstance().saveError(errorInfoModel);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The previous handler is chained after the save has completed on this thread. It
            // usually terminates the process.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Renders the throwable's full printStackTrace output, including any causes, into a String, or
     * returns "" if printing throws. The finally block closes the PrintWriter in both cases, and
     * the text already written to sw is still returned.
     */
    static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            sw.flush();
        } catch (Exception e) {
            return "";
        } finally {
            IoUtils.close(pw);
        }
        return sw.toString();
    }

    /**
     * Closes the store's database and helper rather than deleting rows. After this, saveError
     * returns false and queryErrors returns null until init calls open again.
     */
    public static void clearErrors() {
        ErrorStore.getInstance().close();
    }

    public static void init(Context context) {
        LogUtils.d(TAG, "[zeus error manager init] ");
        ErrorStore.getInstance().open(context);
        // The existing handler is captured before ours is installed, so crashes are still passed
        // on to it. If init runs twice, the installed CrashHandler is kept as it is.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    public static void reportStoredErrors() {
        // The query, the sends and the deletes run in the task passed to ZeusSDK.post, not on the
        // caller's stack. Only the rows read in this pass are deleted, so a crash saved in the
        // meantime is kept for the next call.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ErrorInfoModel> infoModels = ErrorStore.getInstance().queryErrors();
                LogUtils.d(TAG, "[zeus error info] " + infoModels);
                if (infoModels != null && infoModels.size() > 0) {
                    for (ErrorInfoModel infoModel : infoModels) {
                        ErrorEvent event = new ErrorEvent();
                        event.setType("crash");
                        event.setInfo(infoModel.getValue());
                        event.setTimestamp(infoModel.getTimestamp());
                        ZeusAnalyticsManager.errorEvent(event);
                    }
                    // Deletion comes after the loop. If errorEvent throws partway through, no rows
                    // are deleted, and all of them are sent again on the next call.
                    ErrorStore.getInstance().deleteErrors(infoModels);
                }
            }
        });
    }

    /**
     * Network errors go straight to analytics with the current time and are never stored. Null or
     * empty info is ignored.
     */
    public static void reportNetError(String info) {
        if (!TextUtils.isEmpty(info)) {
            LogUtils.d(TAG, "[zeus net error] " + info);
            ErrorEvent event = new ErrorEvent();
            event.setType("net");
            event.setInfo(info);
            event.setTimestamp(System.currentTimeMillis());
            ZeusAnalyticsManager.errorEvent(event);
        }
    }

}
