/*
 * Holds no defaults: gifts stays null unless set, so a caller checks it before iterating.
 */
package com.zeus.user.api.gift.entity;

import java.util.List;

/**
 * 服务器返回的礼包数据：确认用的magicNum及礼包列表
 */
public class GiftBagResponse {
    private String magicNum;
    private List<GiftBagInfo> gifts;

    public String getMagicNum() {
        return magicNum;
    }

    public void setMagicNum(String magicNum) {
        this.magicNum = magicNum;
    }

    public List<GiftBagInfo> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftBagInfo> gifts) {
        this.gifts = gifts;
    }
}
