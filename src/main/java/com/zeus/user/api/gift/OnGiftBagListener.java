/*
 * Answer to a gift bag request: the list of bags, or a failure code and message.
 */
package com.zeus.user.api.gift;

import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * 礼包列表回调
 */
public interface OnGiftBagListener {
    void onSuccess(List<GiftBagInfo> giftBags);

    void onFailed(int code, String msg);
}
