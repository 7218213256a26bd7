/*
 * Shows a full-screen debug dialog with the SDK version and a checklist of feature health, grouped
 * into expandable sections. The constructor prepares a parameters dialog, which the params label
 * opens. onCreate inflates the layout and stretches the window. It then collects one result per
 * check from DebugLogManager, LogBuffer, LoginManager and PayOrderCache. The checklist is a
 * snapshot taken when the dialog is created, so a new dialog is needed to see later state.
 */
package com.zeus.core.impl.debugtool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.debugparams.ParamsDialog;
import com.zeus.core.impl.debug.CheckItem;
import com.zeus.core.impl.debug.DebugToolAdapter;
import com.zeus.core.impl.debug.FeatureGroup;
import com.zeus.core.impl.log.LogBuffer;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.paycache.PayOrderCache;
import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugToolDialog extends BaseDialog {

    private final ParamsDialog paramsDialog;

    public DebugToolDialog(Context context) {
        // The theme, layout and view ids are resolved by name in the host app's package, so they
        // must exist there under these names.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);

        // Built once per dialog and reused, so repeated taps on the params label show the same
        // instance.
        paramsDialog = new ParamsDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup content = (ViewGroup) inflater.inflate(
                mContext.getResources().getIdentifier("zeus_dialog_debug_tool", "layout", mContext.getPackageName()), null,
                false);

        setContentView(content);

        Window window = getWindow();
        if (window != null) {
            View mDecorView = window.getDecorView();

            // Removing the decor padding and setting both sizes to -1 (match parent) lets the
            // content fill the whole screen.
            mDecorView.setPadding(0, 0, 0, 0);

            window.setLayout(-1, -1);
        }

        TextView sdkVer = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_sdk_ver", "id", mContext.getPackageName()));
        sdkVer.setText("Zeus SDK " + ZeusSDK.getInstance().getSdkVersionName());

        ImageView close = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView sdkParams = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_sdk_params", "id", mContext.getPackageName()));
        sdkParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check stops a second tap from calling show on a dialog that is
                // already visible.
                if (paramsDialog != null && !paramsDialog.isShowing()) {
                    paramsDialog.show();
                }
            }
        });

        ExpandableListView listView = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_category_list", "id", mContext.getPackageName()));
        List<FeatureGroup> data = new ArrayList<>();

        // 功能模块 - 基础
        List<CheckItem> baseFeatureList = new ArrayList<>();
        baseFeatureList.add(DebugLogManager.application());
        baseFeatureList.add(DebugLogManager.sdkInit());
        baseFeatureList.add(DebugLogManager.isAgreePrivacyPolicy());
        baseFeatureList.add(DebugLogManager.activityLifecycle());
        baseFeatureList.add(DebugLogManager.exitGame());
        data.add(new FeatureGroup(FeatureGroup.FeatureModule.BASE, baseFeatureList));

        // 功能模块 - 账号
        List<CheckItem> accountFeatureList = new ArrayList<>();
        List<?> accountLogs = LogBuffer.getLogs();
        // Login is OK once authenticated. Otherwise any entry in LogBuffer marks it ERROR, and an
        // empty or null buffer leaves it UNKNOWN. For example, a user who is not authenticated
        // with two buffered logs gives ERROR.
        accountFeatureList.add(new CheckItem(CheckItem.CheckType.LOGIN, LoginManager.isAuth() ? CheckItem.CheckResult.OK : (accountLogs != null && accountLogs.size() > 0 ? CheckItem.CheckResult.ERROR : CheckItem.CheckResult.UNKNOWN)));
        data.add(new FeatureGroup(FeatureGroup.FeatureModule.ACCOUNT, accountFeatureList));

        // 功能模块 - 支付
        List<CheckItem> payFeatureList = new ArrayList<>();
        payFeatureList.add(DebugLogManager.payPlatInit());
        List<?> payLogs = PayOrderCache.getLogs();
        // Recorded pay logs take priority here: with one log the result is ERROR even if
        // orderAdded is true. With no logs, orderAdded decides between OK and UNKNOWN.
        payFeatureList.add(new CheckItem(CheckItem.CheckType.PAY, payLogs != null && payLogs.size() > 0 ? CheckItem.CheckResult.ERROR : (PayOrderCache.orderAdded ? CheckItem.CheckResult.OK : CheckItem.CheckResult.UNKNOWN)));
        Map<?, ?> pendingOrders = PayOrderCache.getPendingOrders();
        // Any order still pending gives ERROR. Otherwise the result follows the same orderAdded
        // rule as the pay check above.
        payFeatureList.add(new CheckItem(CheckItem.CheckType.ORDER_COMPLETE, pendingOrders != null && pendingOrders.size() > 0 ? CheckItem.CheckResult.ERROR : (PayOrderCache.orderAdded ? CheckItem.CheckResult.OK : CheckItem.CheckResult.UNKNOWN)));
        payFeatureList.add(DebugLogManager.queryPayOrderInfo());
        data.add(new FeatureGroup(FeatureGroup.FeatureModule.IAP, payFeatureList));

        // 功能模块 - 实名认证
        List<CheckItem> realNameFeatureList = new ArrayList<>();
        realNameFeatureList.add(DebugLogManager.isRealNameCertification());
        data.add(new FeatureGroup(FeatureGroup.FeatureModule.REAL_NAME, realNameFeatureList));

        // 功能模块 - Analytics
        data.add(new FeatureGroup(FeatureGroup.FeatureModule.ANALYTICS, DebugLogManager.getAnalyticsCheckResult()));

        DebugToolAdapter adapter = new DebugToolAdapter(mContext, data);

        listView.setAdapter(adapter);

        // All five groups (base, account, pay, real name, analytics) are expanded, so every check
        // is visible without tapping.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }
}
