/*
 * Shows a one-button dialog whose button dismisses it and calls ExitListener.exit. The layout and
 * click handler are set up in the constructor rather than in onCreate. onContentChanged sets only
 * the window width and leaves the height as the window already has it.
 */
package com.zeus.core.impl.indulgence2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class IndulgenceExitDialog extends BaseDialog {

    /**
     * May be null; the tap then only dismisses.
     */
    private ExitListener listener;

    public IndulgenceExitDialog(Context context, ExitListener listener) {
        this(context, false, listener);
    }

    public IndulgenceExitDialog(Context context, boolean landscape,ExitListener listener) {
        super(context, landscape);
        this.listener = listener;

        // The layout and the button id share one name but are looked up as different resource
        // types.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_exit_game", "layout",mContext.getPackageName()), null, false);
        setContentView(layout);

        TextView tvExit = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_exit_game", "id",mContext.getPackageName()));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Reads the field through the outer instance, not the constructor parameter.
                if (IndulgenceExitDialog.this.listener != null) {
                    IndulgenceExitDialog.this.listener.exit();
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Landscape width is the smaller of 1.2 times 80% of screen height and 80% of screen
            // width. For 2340x1080: min(1036.8, 1872), which is cast to 1036.
            if (mLandscape){
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                int width = (int) Math.min(height * 1.2,(int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
                layoutParams.width = width;
            } else{
                // Portrait uses 80% of screen width; height is not set in either branch.
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
                layoutParams.width = width;
            }
            window.setAttributes(layoutParams);
        }


    }

    public interface ExitListener{
        void exit();
    }
}
