/*
 * Shows a full-screen debug dialog that lists game, app, device and login values. onCreate
 * inflates the layout by resource name, stretches the window to the whole screen, wires the close
 * button and attaches a ParamsAdapter. The list is rebuilt in the show listener, so each showing
 * reads the current values from ZeusSDK, AppUtils and the login classes. Seven rows can be copied:
 * the package name, the AppKey, the three device identifiers and both user IDs.
 */
package com.zeus.core.impl.debugparams;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.login3.LoginStorage;

import java.util.ArrayList;
import java.util.List;

public class ParamsDialog extends BaseDialog {
    private ParamsAdapter paramsAdapter;

    public ParamsDialog(Context context) {
        // The theme is looked up by name in the host package when the dialog is built.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = (ViewGroup) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params", "layout", mContext.getPackageName()), null, false);
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Clearing the decor padding together with the MATCH_PARENT layout lets the content
            // reach the window edges with no margin.
            decorView.setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // 关闭按钮
        ImageView closeButton = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params_close", "id", mContext.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 参数列表
        ListView listView = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params_list", "id", mContext.getPackageName()));
        // The adapter is kept in a field so that the show listener can fill it later.
        listView.setAdapter(this.paramsAdapter = new ParamsAdapter(mContext));
        // onShow runs every time the dialog is shown, so a value that changes between showings,
        // such as the login state, is read again.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                List<ParamItem> items = new ArrayList<>();
                items.add(new ParamItem("游戏名称", ZeusSDK.getInstance().getGameName(), false));
                items.add(new ParamItem("游戏包名", mContext.getPackageName(), true));
                items.add(new ParamItem("游戏AppKey", ZeusSDK.getInstance().getAppKey(), true));
                items.add(new ParamItem("渠道", ZeusSDK.getInstance().getChannelName(), false));
                items.add(new ParamItem("游戏版本名", AppUtils.getAppVersionName(mContext), false));
                items.add(new ParamItem("游戏版本号", String.valueOf(AppUtils.getAppVersionCode(mContext)), false));
                items.add(new ParamItem("应用签名MD5", AppUtils.getSign(mContext), false));
                items.add(new ParamItem("SDK版本", ZeusSDK.getInstance().getSdkVersionName(), false));
                items.add(new ParamItem("IMEI", ZeusSDK.getInstance().getIID(), true));
                items.add(new ParamItem("OAID", ZeusSDK.getInstance().getOID(), true));
                items.add(new ParamItem("AndroidId", ZeusSDK.getInstance().getAID(), true));
                LoginType loginType = LoginStorage.getAuthType(mContext);
                // Shows the not-logged-in label when LoginManager.isAuth() is false or no login
                // type is stored. Otherwise PHONE maps to the phone label, THIRD to the
                // channel-account label and AUTO to the guest label, and any other type maps to
                // the unknown label.
                items.add(new ParamItem("当前登录类型", LoginManager.isAuth() && loginType != null ? (loginType == LoginType.PHONE ? "手机号登陆" : (loginType == LoginType.THIRD ? "渠道账号登录" : (loginType == LoginType.AUTO ? "游客登录" : "未知"))) : "未登录", false));
                // Both IDs are turned into text with String.valueOf, so whatever the login classes
                // return is shown as it is.
                items.add(new ParamItem("UserId", String.valueOf(LoginManager.getUserId()), true));
                items.add(new ParamItem("CpUserId", String.valueOf(LoginManager.getCachedUid()), true));
                paramsAdapter.setItems(items);
            }
        });
    }
}
