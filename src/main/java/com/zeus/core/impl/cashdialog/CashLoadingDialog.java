/*
 * Shows a spinning icon in a transparent-themed dialog. onCreate builds the rotation once, then
 * attaches show and dismiss listeners so the spin starts each time the dialog appears and stops
 * when it goes away. Dialog.show runs onCreate before the show callback, so the listeners are
 * already in place for the first appearance.
 */
package com.zeus.core.impl.cashdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

public class CashLoadingDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.cashdialog.CashLoadingDialog";
    private ImageView iconView;
    private Animation rotateAnimation;

    public CashLoadingDialog(Context context) {
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_cash_loading", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        // Looked up on the dialog itself after setContentView, which finds the same view as
        // searching the inflated layout.
        iconView = (ImageView) findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_loading_img", "id", mContext.getPackageName()));
        // Pivots at half the icon's width and half its height, so it turns around its own center.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // One full turn per 1000 ms, repeated forever with a linear interpolator, giving a steady
        // spin with no easing at each restart.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d(TAG, "[loading show] ");
                iconView.startAnimation(rotateAnimation);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[loading dismiss] ");
                iconView.clearAnimation();
            }
        });

    }
}
