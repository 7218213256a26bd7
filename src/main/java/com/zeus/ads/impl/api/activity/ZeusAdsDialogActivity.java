/*
 * Picks the dialog to show from the DIALOG_TYPE intent extra and uses this activity as its host.
 */
package com.zeus.ads.impl.api.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.log.api.LogUtils;

/**
 * 广告模块的对话框页面，DIALOG_TYPE 101：广告异常提示，确定后关闭页面。
 */
public class ZeusAdsDialogActivity extends Activity {

    private static final String TAG = "com.zeus.ads.impl.api.activity.ZeusAdsDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("DIALOG_TYPE", 0);
        LogUtils.d(TAG, "[dialog type] " + type);
        // Only 101 has a dialog; a missing extra reads as 0 and, like any other value, finishes
        // the activity at once so no empty page is left.
        if (type == 101) {
            DialogLauncher.showExceptionTips(this);
        } else {
            finish();
        }
    }
}
