/*
 * onCreate reads the requested type and passes this activity, plus any payload taken from the
 * intent, to the matching manager's dialog. Each handled type supplies a callback that calls
 * finish, and types 103 and 107 share IndulgenceEnd for it. No state is kept between launches:
 * every launch reads its own intent.
 */
package com.zeus.core.impl.base.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.core.impl.cashout2.CashOutManager;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.indulgence.IndulgenceInfo;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.update.UpdateInfo;
import com.zeus.core.impl.update.UpdateManager;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;

/**
 * Transparent host for the SDK's dialogs that are started from a non-Activity context. The
 * "DIALOG_TYPE" extra picks the dialog; the activity finishes when the dialog reports its end.
 */
public class ZeusDialogActivity extends BaseTranslucentActivity {

    private static final String TAG = ZeusDialogActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch without the extra reads 0, which no case handles, so it falls to default.
        int dialogType = intent.getIntExtra("DIALOG_TYPE", 0);
        LogUtils.d(TAG, "[onCreate] DIALOG_TYPE=" + dialogType);
        // The handled cases return right after showing their dialog and leave the activity open
        // until the dialog's callback runs; only default finishes here.
        switch (dialogType) {
            case 102: // 隐私政策
                PrivacyPolicyManager.showPolicyDialog(this, new PrivacyPolicyManager.PolicyEndCallback() {
                    @Override
                    public void OnPrivacyPolicyEnd() {
                        finish();
                    }
                });
                break;
            case 103: // 防沉迷提示
                // getParcelableExtra gives null when the extra is absent, and that null is passed
                // on unchecked.
                IndulgenceInfo indulgenceInfo = intent.getParcelableExtra("INDULGENCE_INFO");
                IndulgenceManager.startIndulgenceDialog(this, indulgenceInfo, new IndulgenceEnd());
                break;
            case 104: // 实名认证
                RealNameCertification.showCertificationDialog(this, new RealNameCertification.CertificationEndListener() {
                    @Override
                    public void onCertificationEnd() {
                        finish();
                    }
                });
                break;
            case 105: // 版本更新
                // As with 103, a missing VERSION_UPDATE_INFO reaches UpdateManager as null.
                UpdateInfo updateInfo = intent.getParcelableExtra("VERSION_UPDATE_INFO");
                UpdateManager.showUpdateDialog(this, updateInfo, new UpdateManager.OnUpdateEndListener() {
                    @Override
                    public void OnUpdateEnd() {
                        finish();
                    }
                });
                break;
            case 106: // 提现
                // The amount reads 0 when the sender set none; the item list below is null when
                // absent.
                int totalMoney = intent.getIntExtra("CASH_OUT_AMOUNT", 0);
                ArrayList<CashOutItemInfo> itemList = intent.getParcelableArrayListExtra("CASH_OUT_ITEM_LIST");
                CashOutManager.showDialog(this, totalMoney, itemList, new CashOutManager.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                break;
            case 107: // 防沉迷退出游戏
                IndulgenceManager.showExitDialog(this, new IndulgenceEnd());
                break;
            // Finishing at once keeps an unknown type from leaving an empty transparent screen
            // over the game.
            default:
                finish();
                break;
        }
    }

    /**
     * One end callback serves both anti-addiction flows (103 and 107) and closes this activity
     * when either ends.
     */
    private class IndulgenceEnd implements IndulgenceManager.EndListener {
        @Override
        public void OnIndulgenceEnd() {
            finish();
        }
    }
}
