/*
 * Builds a full-screen feedback form and sends its contents to the server. Popup choices store the
 * picked category and contact type in the fields `category` and `contact`; the input filters and
 * the submit handler read those fields. The submit handler checks the fields in a fixed order and
 * shows a toast on the first failure. It then uploads any picked screenshot bitmaps through
 * ImageUploadHelper and calls submitQuestion, which posts a JSON body through ServerApi. The
 * loading dialog stays up from the start of the upload until the server callback closes it.
 */
package com.zeus.core.impl.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.panel.ContactDialog;
import com.zeus.core.impl.datepicker.DatePickerDialog;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubmitQuestionDialog extends BaseDialog {

    /**
     * Created in onCreate and dismissed only in the submitQuestion callbacks, so submitQuestion
     * must not run before onCreate.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null until the user picks from the category popup, and submit refuses to go on while
     * it is null. Only its `value`, such as "pay", is sent.
     */
    private OptionItem category;
    /**
     * Supplies the screenshot entries that are read both when the form is submitted and when the
     * dialog is dismissed.
     */
    private ScreenshotAdapter screenshotAdapter;
    /**
     * Last contact type picked in the popup. All four types carry an empty value, so only null
     * versus non-null matters here; the filters and submit tell the types apart by the selector's
     * displayed text.
     */
    private OptionItem contact;

    public SubmitQuestionDialog(Context context) {
        // The theme is found by name at runtime, so the host package must define a style with this
        // name.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme",
                "style", context.getPackageName()), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(mContext, "正在提交...");

        // The layout is looked up by name in the host package; if the name is missing,
        // getIdentifier returns 0 and inflate fails.
        ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_kefu_submit_question", "layout", mContext.getPackageName()), null, false);
        setContentView(root);

        Window window = getWindow();
        if(window != null) {
            // Removing the decor padding and using MATCH_PARENT for both sizes makes the dialog
            // cover the whole screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // On dismiss, recycles the bitmaps of entries the user added (showDelete true). The "add"
        // placeholder has showDelete false and no bitmap, so it is skipped. After this the bitmaps
        // can't be drawn or uploaded again.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[onDismiss] " + dialog);
                if(screenshotAdapter != null) {
                    List<ScreenshotInfo> datas = screenshotAdapter.getItems();
                    if(datas != null && datas.size() > 0) {
                        for(ScreenshotInfo item : datas) {
                            if(item.bitmap != null && item.showDelete) {
                                item.bitmap.recycle();
                            }
                        }
                    }
                }
            }
        });

        //返回
        root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_kefu_submit_question_close", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        cancel();
                    }
                });

        //联系客服
        root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_contact_us", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().onSdkEvent("click_contact_us");
                new ContactDialog(mContext).show();
            }
        });

        //问题分类
        final TextView category = root.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_kefu_submit_question_category", "id", mContext.getPackageName()));

        // Each option pairs a displayed label with the value that submitQuestion sends as
        // "category".
        List<OptionItem> categorys = new ArrayList<>();

        categorys.add(new OptionItem("充值不到账", "pay"));
        categorys.add(new OptionItem("账号丢失", "account_lost"));
        categorys.add(new OptionItem("游戏BUG", "game_bug"));
        categorys.add(new OptionItem("举报", "report"));
        categorys.add(new OptionItem("更新问题", "game_update"));
        categorys.add(new OptionItem("玩法攻略", "game_strategy"));
        categorys.add(new OptionItem("未成年充值", "juveniles_pay"));
        categorys.add(new OptionItem("功能异常", "function_exception"));
        categorys.add(new OptionItem("其他", "other"));

        // The popup is anchored at the category TextView, and each selection overwrites the
        // dialog's `category` field rather than a local variable.
        final ChoicePopupWindow mCategoryPopupWindow = new ChoicePopupWindow(mContext, category, categorys,
                new ChoicePopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(OptionItem item) {
                SubmitQuestionDialog.this.category = item;
            }
        });
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCategoryPopupWindow.showBelowAnchor();
            }
        });

        GridView screenshot = root.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_kefu_submit_question_screenshot", "id", mContext.getPackageName()));
        // Six columns in landscape and three in portrait.
        screenshot.setNumColumns(mLandscape ? 6 : 3);

        // The placeholder tile shows the add icon. Because showDelete is false and it has no
        // bitmap, it is left out of both upload and recycling.
        ScreenshotInfo add = new ScreenshotInfo();
        add.showDelete = false;
        add.resourceId = mContext.getResources().getIdentifier("zeus_ic_kefu_screenshot", "drawable", mContext.getPackageName());

        screenshot.setAdapter(screenshotAdapter = new ScreenshotAdapter(mContext, add, 3));

        List<ScreenshotInfo> datas = new ArrayList<>();
        // The form opens with no screenshots; only the placeholder passed to the adapter is
        // available at first.
        screenshotAdapter.setItems(datas);

        final EditText desc = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_kefu_submit_question_desc", "id", mContext.getPackageName()));//描述

        // Caps the description at 300 characters by rejecting a whole inserted chunk that would go
        // past the limit. For example, with 3 characters present, a 298-character paste fails (298
        // > 297) and is dropped rather than cut down. The check counts all existing text,
        // including any selection being replaced, and applies only when the field already holds
        // text.
        desc.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.toString();
                if(TextUtils.isEmpty(text)) {
                    // An empty source means a deletion, and returning "" lets the deletion go
                    // through.
                    return "";
                }
                CharSequence prefix = dest.toString();
                if(!TextUtils.isEmpty(prefix)) {
                    int lprefix = prefix.length();
                    if(text.length() > 300 - lprefix) {
                        return "";
                    }
                }
                return null;
            }
        }});

        final TextView occurTime = root.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_kefu_submit_question_date", "id", mContext.getPackageName())); //发生时间

        // Defaults to now, in the same pattern that submit later uses to parse this text back into
        // milliseconds.
        occurTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        occurTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is handed the TextView, and submit reads whatever text that view
                // holds when the form is sent.
                new DatePickerDialog(mContext, occurTime).show();
            }
        });

        final TextView contactWay = root.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_kefu_submit_question_contact_select", "id", mContext.getPackageName()));//联系方式选择
        List<OptionItem> ways = new ArrayList<>();
        // The values are left empty; each type is recognised later by comparing the selector's
        // displayed label with these strings.
        ways.add(new OptionItem("电话", "")); //0
        ways.add(new OptionItem("QQ", ""));
        ways.add(new OptionItem("微信", ""));
        ways.add(new OptionItem("邮箱", "")); //3

        final ChoicePopupWindow mContactPopupWindow = new ChoicePopupWindow(mContext, contactWay, ways,
                new ChoicePopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(OptionItem item) {
                SubmitQuestionDialog.this.contact = item;
            }
        });
        contactWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactPopupWindow.showBelowAnchor();
            }
        });

        final EditText contact = root.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_kefu_submit_question_contact", "id", mContext.getPackageName()));//联系方式
        // Each inserted chunk must contain only letters, digits, @ . _ -. Nothing is accepted
        // until a contact type has been picked. Phone allows digits only, up to 11 in total, and a
        // chunk typed into an empty field must start with 1. QQ allows digits only, up to 20.
        // WeChat and email get only the general character check.
        contact.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = source.toString();
                if(TextUtils.isEmpty(str)) {
                    return "";
                }
                Pattern pattern = Pattern.compile("[A-Za-z0-9\\@\\.\\_\\-]+");
                Matcher matcher = pattern.matcher(str);
                if(!matcher.matches()) {
                    return "";
                }
                String text = contactWay.getText().toString();
                if(TextUtils.isEmpty(text)) {
                    return "";
                }
                // This also covers the case where the selector shows text but no popup choice was
                // ever made.
                if(SubmitQuestionDialog.this.contact == null) {
                    return "";
                }
                if(text.equals("电话")) {
                    Pattern phonePattern = Pattern.compile("[0-9]+");
                    Matcher phoneMatcher = phonePattern.matcher(str);
                    if(!phoneMatcher.matches()) {
                        return "";
                    }
                    String prefix = dest.toString();
                    if(!TextUtils.isEmpty(prefix)) {
                        int lprefix = prefix.length();
                        // Example: with "138" present, an 8-digit chunk passes (8 is not greater
                        // than 11 - 3) and fills the field to 11 digits; any further digit fails
                        // because 1 > 0.
                        if(str.length() > 11 - lprefix) {
                            return "";
                        }
                    } else {
                        // When the field is empty there is no length check, only the leading-1
                        // rule.
                        if(!str.startsWith("1")) {
                            return "";
                        }
                    }
                } else if(text.equals("QQ")) {
                    Pattern qqPattern = Pattern.compile("[0-9]+");
                    Matcher qqMatcher = qqPattern.matcher(str);
                    if(!qqMatcher.matches()) {
                        return "";
                    }
                    String prefix = dest.toString();
                    if(!TextUtils.isEmpty(prefix)) {
                        int lprefix = prefix.length();
                        if(str.length() > 20 - lprefix) {
                            return "";
                        }
                    }
                }
                return null;
            }
        }});

        //提交
        root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_submit_question", "id", mContext.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each check shows a toast and returns before any network work, so a
                        // failed check leaves the form unchanged for another try.
                        if(SubmitQuestionDialog.this.category == null) {
                            ToastUtils.showToast("请选择问题分类");
                            return;
                        }
                        final String category = SubmitQuestionDialog.this.category.value;

                        final String question = desc.getText().toString();
                        if(TextUtils.isEmpty(question)) {
                            ToastUtils.showToast("请填写问题描述");
                            return;
                        }

                        // Falls back to the current time when the date text is empty, can't be
                        // parsed, or parses to null.
                        long time = System.currentTimeMillis();
                        String occur = occurTime.getText().toString();
                        if(!TextUtils.isEmpty(occur)) {
                            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                            try {
                                Date date = sdf.parse(occur);
                                if(date != null) {
                                    time = date.getTime();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A final copy is needed because the upload callback, an anonymous class,
                        // uses it.
                        final long occurTime = time;

                        String type = contactWay.getText().toString();
                        if(TextUtils.isEmpty(type) || SubmitQuestionDialog.this.contact == null) {
                            ToastUtils.showToast("请选择联系方式");
                            return;
                        }
                        final String contactWay = contact.getText().toString();
                        if(TextUtils.isEmpty(contactWay)) {
                            ToastUtils.showToast("请填写您的联系方式");
                            return;
                        }

                        // The event fires once the required fields are present but before the
                        // format checks, so attempts rejected below are still counted.
                        AnalyticsManager.getInstance().onSdkEvent("click_submit_question");

                        if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(contactWay)) {
                            if(type.equals("电话")) { //手机号校验
                                // A phone number must start with 1, contain only digits and be
                                // exactly 11 long: 13800138000 passes, while the 10-digit
                                // 1380013800 fails.
                                Pattern pattern = Pattern.compile("1[0-9]+");
                                Matcher matcher = pattern.matcher(contactWay);
                                if(!matcher.matches() || contactWay.length() != 11) {
                                    ToastUtils.showToast("手机号码格式错误");
                                    return;
                                }
                            } else if(type.equals("QQ")) {
                                Pattern qqPattern = Pattern.compile("[0-9]+");
                                Matcher qqMatcher = qqPattern.matcher(contactWay);
                                // Same digits-only, at-most-20 rule as the input filter, checked
                                // again on the final text.
                                if(!qqMatcher.matches() || contactWay.length() > 20) {
                                    ToastUtils.showToast("QQ号码格式错误");
                                    return;
                                }
                            } else if(type.equals("邮箱")) { //邮箱地址校验
                                // Needs exactly one @ with a non-empty run of letters, digits,
                                // dots, underscores or hyphens on each side: "a.b@c-d" passes,
                                // while "a@b@c" and "@c" fail.
                                final Pattern email_pattern = Pattern.compile("^[A-Za-z0-9\\.\\_-]+(\\@)[A-Za-z0-9\\.\\_-]+$");
                                Matcher matcher = email_pattern.matcher(contactWay);
                                if(!matcher.matches()) {
                                    ToastUtils.showToast("邮箱地址格式错误");
                                    return;
                                }
                            } else if(type.equals("微信")) { //微信校验
                                Pattern wPattern = Pattern.compile("[A-Za-z0-9\\.\\_\\-]+");
                                Matcher wMatcher = wPattern.matcher(contactWay);
                                if(!wMatcher.matches()) {
                                    ToastUtils.showToast("微信格式错误");
                                    return;
                                }
                            }
                        }

                        // Shown before any upload starts and closed only by the submitQuestion
                        // callbacks, so every path below must reach submitQuestion.
                        loadingDialog.show();

                        // Only entries the user added with a bitmap are uploaded; the placeholder
                        // never qualifies.
                        List<ScreenshotInfo> pics = new ArrayList<>();
                        if(screenshotAdapter != null) {
                            List<ScreenshotInfo> datas = screenshotAdapter.getItems();
                            if(datas != null && datas.size() > 0) {
                                for (ScreenshotInfo item : datas) {
                                    if(item.bitmap != null && item.showDelete) {
                                        pics.add(item);
                                    }
                                }
                            }
                        }
                        if(pics.size() > 0) { //图片上传
                            ImageUploadHelper.uploadImages(mContext.getApplicationContext(),
                                    pics, new ImageUploadHelper.UploadCallback() {
                                @Override
                                public void onFailed(int errcode, String errmsg) { //失败后按照无图片提交，不阻断
                                    submitQuestion(category, question, contactWay, occurTime, null);
                                }
                                @Override
                                public void onSuccess(List pics) {
                                    submitQuestion(category, question, contactWay, occurTime, pics);
                                }
                            });
                        } else {
                            submitQuestion(category, question, contactWay, occurTime, null);
                        }
                    }
                });
    }

    /**
     * Adds app, SDK, device and user details to the form fields in one JSON object and posts it.
     * Both results close the loading dialog through runOnMainThread, so those UI calls are posted
     * to the main thread. Only success closes the form.
     */
    private void submitQuestion(String category, String question, String contactWay, long occurTime, List pics) {

        JSONObject jo = new JSONObject();
        jo.put("appKey", ZeusSDK.getInstance().getAppKey());
        jo.put("channel", ZeusSDK.getInstance().getChannelName());
        jo.put("version", AppUtils.getAppVersionName(ZeusSDK.getInstance().getContext()));
        jo.put("sdkVersion", ZeusSDK.getInstance().getSdkVersionName());
        jo.put("device", ZeusSDK.getInstance().getAID());
        jo.put("brand", DeviceUtils.getManufacture());
        jo.put("model", DeviceUtils.getModel());
        jo.put("userId", Long.valueOf(LoginManager.getCachedUid()));
        jo.put("category", category);
        jo.put("question", question);
        // Submit always passes non-empty text, so the "" fallback only matters to other callers.
        jo.put("contactWay", contactWay == null ? "" : contactWay);
        jo.put("occurTime", Long.valueOf(occurTime));
        // Leaving the key out, rather than sending null, is what marks a question without images.
        if(pics != null) {
            jo.put("imagesList", pics);
        }
        LogUtils.d(TAG, "[submit question] " + jo);
        ServerApi.submitQuestion(jo.toString(), new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                // The form stays open with its contents, so the user can press submit again after
                // the failure toast.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                        ToastUtils.showToast("提交失败，请重试");
                    }
                });
            }
            @Override
            public void onSuccess(String data) {
                // The event fires on the callback's thread before the UI work is posted.
                AnalyticsManager.getInstance().onSdkEvent("submit_question_success");
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                        // Dismissing the form runs the dismiss listener, which recycles the
                        // uploaded screenshot bitmaps.
                        dismiss();
                        cancel();
                        ToastUtils.showToast("提交成功");
                    }
                });
            }
        });
    }
}
