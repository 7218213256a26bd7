/*
 * Holds one row of the account table in memory and turns it into ContentValues keyed by that
 * table's column names. recordId appears only in toString and is never written, so the database
 * assigns _id itself. The getters expose only the real-name fields; the account id and timestamp
 * can be set but not read back.
 */
package com.zeus.core.impl.model;

import android.content.ContentValues;

/**
 * @desc:
 *      用于存储游戏的账号信息model
 */

public class AccountInfoModel {
    /**
     * 数据库table中的id
     */
    private int recordId;
    /**
     * 账号的唯一标识
     */
    private String accountId;
    /**
     * 用户是否已实名认证
     */
    private boolean isRealName;
    /**
     * 实名后的用户姓名
     */
    private String realName;
    /**
     * 用户的身份证号
     */
    private String idCard;
    /**
     * 插入数据的时间
     */
    private long timestamp;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setIsRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public boolean isRealName(){
        return isRealName;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("account_id", accountId);
        // The boolean is stored as INTEGER 1 or 0 to match the is_real_name column, so code
        // reading the row must map the number back.
        cv.put("is_real_name", isRealName ? 1 : 0);
        cv.put("real_name", realName);
        cv.put("id_card", idCard);
        // A zero timestamp means unset and becomes the current epoch milliseconds. The value is
        // kept in the field, so a later toContentValues or toString shows the same time.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        cv.put("timestamp", timestamp);
        return cv;
    }

    @Override
    public String toString() {
        return "AccountInfoModel{" +
                "id=" + recordId +
                ", accountId='" + accountId + '\'' +
                ", isRealName=" + isRealName +
                ", realName='" + realName + '\'' +
                ", idCard='" + idCard + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
