/*
 * Carries the settings handed to the privacy policy dialog: title, content, two agreement links,
 * company name and whether a cancel button shows; in the code here only the cancel flag has a
 * setter, and toString prints every field.
 */
package com.zeus.core.impl.policy2;

public class PrivacyPolicyInfo {

    // 标题
    private String title;
    // 内容
    private String content;
    // 用户协议链接
    private String userProtocolUrl;
    // 隐私政策链接
    private String privacyPolicyUrl;
    // 游戏公司名
    private String companyName;
    // 是否显示取消按钮
    private boolean showCancel;

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    @Override
    public String toString() {
        return "PrivacyPolicyInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", userProtocolUrl='" + userProtocolUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", companyName='" + companyName + '\'' +
                ", showCancel=" + showCancel +
                '}';
    }
}
