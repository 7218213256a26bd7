/*
 * A dialog that asks the player to quit and counts down from nine, closing as a cancel when it
 * reaches zero. Its layout, strings and view ids are resolved by name from the host package at
 * runtime. The show listener starts the countdown through CountDownHandler, and each tick reposts
 * itself one second later. The dismiss listener removes all pending ticks, while pauseCountDown
 * and resumeCountDown freeze and release the number without stopping ticks. Yes runs the
 * listener's onExit, or AppUtils.exitApp when no listener is set; no, close and timeout end in
 * onCloseClicked and report onCancel.
 */
package com.zeus.core.impl.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

public class ExitGameDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.exit.ExitGameDialog";

    private CountDownHandler handler;

    private ExitListener exitListener;

    /**
     * Static, so one text serves every instance; set it before onCreate. Null or empty leaves the
     * layout's own text.
     */
    public static String tipsText;
    private TextView countDownView;
    /**
     * Format from the zeus_exit_count_down string resource, filled with one integer: the seconds
     * left.
     */
    private String countDownFormat;

    /**
     * Set while the host activity is paused; ticks keep arriving but stop decrementing.
     */
    private boolean paused = false;
    /**
     * Starts true and turns false on detach, so onCloseClicked skips dismiss once the window is
     * gone.
     */
    private boolean attached = true;

    private void initView(Context context) {
        TextView tipsTextView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips", "id", context.getPackageName()));
        if (!TextUtils.isEmpty(tipsText)) {
            tipsTextView.setText(tipsText);
        }

        countDownFormat = context.getResources().getString(context.getResources().getIdentifier("zeus_exit_count_down", "string", context.getPackageName()));
        countDownView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_count_down", "id", context.getPackageName()));
        // Shows 9 before any tick, matching what onShow sets.
        countDownView.setText(String.format(countDownFormat, 9));

        findViewById(context.getResources().getIdentifier("zeus_dialog_exit_close", "id", context.getPackageName())).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCloseClicked();
                    }
                });

        View yesView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_yes", "id", context.getPackageName()));
        View noView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_no", "id", context.getPackageName()));

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();

                if (null != exitListener) {
                    exitListener.onExit();
                } else {
                    exitApp();
                }
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();

            if (mLandscape) {
                // Landscape width is 1.5 times 80% of screen height, capped at 80% of screen
                // width; on a 2340x1080 screen that is 864 * 1.5 = 1296, under the 1872 cap, so
                // 1296.
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                int width = (int) (height * 1.5);

                int maxWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);

                params.width = Math.min(width, maxWidth);
            } else {
                // Portrait width is 85% of screen width, so 918 on a 1080-wide screen.
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
            }

            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the root's layout params are dropped and the window width is
        // set in onContentChanged instead.
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(mContext.getResources().getIdentifier("zeus_dialog_exit", "layout", mContext.getPackageName()), null, false);

        setContentView(root);

        // Must follow setContentView, since initView looks views up in the content just set.
        initView(mContext);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public ExitGameDialog(Context context) {
        this(context, true);
    }

    public ExitGameDialog(Context context, boolean cancelable) {
        super(context, cancelable);

        setCanceledOnTouchOutside(cancelable);
        // A Handler built without a looper binds to the constructing thread's looper, so the
        // dialog must be created on a looper thread, such as the main thread, where the ticks then
        // run.
        handler = new CountDownHandler();

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d(TAG, "[ExitGameDialog onShow] ");

                if (null != countDownView) {
                    // Resets to 9 on every show, so a dialog shown again starts a fresh countdown.
                    countDownView.setText(String.format(countDownFormat, 9));
                    // Trace: 9 at show, 8 after one second, down to 0 after nine seconds, when
                    // that same tick calls onCloseClicked.
                    scheduleCountDown(8);
                }
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[ExitGameDialog onDismiss] ");
                // Stops the countdown, so a dismissed dialog cannot fire a late timeout and report
                // onCancel.
                clearCountDown();
            }
        });
    }

    private void exitApp() {
        AppUtils.exitApp();
    }

    private void clearCountDown() {
        if (null != handler) {
            // A null token removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void pauseCountDown() {
        paused = true;
    }

    public void resumeCountDown() {
        paused = false;
    }

    /**
     * Closes without exiting. It dismisses only while attached and showing, but reports onCancel
     * in every case.
     */
    private void onCloseClicked() {
        if (attached) {
            if (isShowing()) {
                dismiss();
                //不取消弹窗
            }
        }

        if (null != exitListener) {
            exitListener.onCancel();
        }
    }

    /**
     * The back key and a touch outside close the dialog as its close button does. The yes button
     * cancels after its dismiss, which reports nothing more.
     */
    @Override
    public void cancel() {
        if (isShowing()) {
            onCloseClicked();
        } else {
            super.cancel();
        }
    }

    private void scheduleCountDown(int seconds) {
        if (null != handler) {
            Message msg = Message.obtain();
            // 1001 is the only what code handleMessage acts on.
            msg.what = 1001;
            // Boxed as an Integer here and unboxed by the cast in handleMessage.
            msg.obj = seconds;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    public void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    public class CountDownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    int seconds = (int) msg.obj;

                    if (null != countDownView) {
                        countDownView.setText(String.format(countDownFormat, seconds));
                    }

                    if (seconds > 0) {

                        // While paused, the same value is reposted, so the display holds at, say,
                        // 5 and resumes counting down from 5.
                        if (!paused) {
                            --seconds;
                        }

                        scheduleCountDown(seconds);
                    } else {
                        // At zero, the countdown closes the dialog as a cancel, not as an exit.
                        onCloseClicked();
                    }
                    break;
            }
        }
    }

    public interface ExitListener {
        void onExit();

        void onCancel();
    }
}
