/*
 * Holds a third-party account's id and nickname, set once by the constructor and read only through
 * the getters.
 */
package com.zeus.core.impl.auth;

/**
 * 第三方账号信息(ID和昵称)
 */
public class ThirdPartyInfo {

    private String thirdId; // 第三方用户ID
    private String nickName; // 第三方用户昵称

    public ThirdPartyInfo(String thirdId, String nickName) {
        this.thirdId = thirdId;
        this.nickName = nickName;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getNickName() {
        return nickName;
    }
}
