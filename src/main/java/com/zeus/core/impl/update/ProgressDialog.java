/*
 * Shows a modal download-progress dialog whose layout and views are looked up by name in the host
 * package's resources. The builder carries only the cancelable flag into the private constructor.
 * The constructor inflates the layout, sizes it to the whole screen and then binds the bar and
 * tips text in initView, so updateProgress works only on a built dialog.
 */
package com.zeus.core.impl.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class ProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView tipsView;

    private void initView(Context context) {
        progressBar = (ProgressBar) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_progress"
                        , ""
                        , context.getPackageName()));
        // Capping the bar at 100 makes the progress argument of updateProgress a percent; 37 draws
        // a bar 37 percent full.
        progressBar.setMax(100);
        tipsView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_tips"
                        , ""
                        , context.getPackageName()));
    }

    public void updateProgress(String tips, int progress) {
        tipsView.setText(tips);
        progressBar.setProgress(progress);
    }

    private ProgressDialog(Context context, ProgressDialogBuilder builder) {
        super(context, builder.cancelable);
        View dialogView = View.inflate(context,
                context.getResources().getIdentifier(
                        "zeus_dialog_update_progress_layout"
                        , "layout"
                        , context.getPackageName()),
                null);
        // Multiplying by 1.0 keeps the full display size, so the content spans the whole screen; a
        // 1080x2340 display gives 1080x2340 pixels.
        int dWidth = (int) ((double) mContext.getResources().getDisplayMetrics().widthPixels * 1.0);
        int dHeight = (int) ((double) mContext.getResources().getDisplayMetrics().heightPixels * 1.0);
        addContentView(dialogView, new ViewGroup.LayoutParams(dWidth, dHeight));
        initView(context);
    }

    public static class ProgressDialogBuilder {
        private boolean cancelable;
        private Context context;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog build() {
            return new ProgressDialog(context, this);
        }
    }
}
