/*
 * Plain holder for a game account: its id, its password and whether real-name verification is
 * done. The password can be set but has no getter, and toString prints only the id and the
 * real-name flag, leaving the password out.
 */
package com.zeus.account.api.entity;

/**
 * 游戏账号信息
 */
public class AccountInfo {

    /**
     * 账号
     */
    private String accountId;
    /**
     * 密码
     */
    private String password;
    /**
     * 是否已实名
     */
    private boolean realName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "accountId='" + accountId + '\'' +
                ", realName=" + realName +
                '}';
    }
}
