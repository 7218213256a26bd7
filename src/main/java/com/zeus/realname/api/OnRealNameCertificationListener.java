package com.zeus.realname.api;

/**
 * 实名认证结果回调
 */
public interface OnRealNameCertificationListener {

    /**
     * @param code -1 failed, -3 closed by the user
     */
    void onCertificationFailed(int code);

    /**
     * @param age 年龄
     */
    void onCertificationSuccess(int age);
}
