/*
 * Answer to a gold query; UserServiceAdapter fails with -1 unless a channel overrides queryGold.
 */
package com.zeus.user.api.activities;

import com.zeus.user.api.activities.entity.GoldInfo;

/**
 * 查询金币回调
 */
public interface OnQueryGoldListener {
    void onSuccess(GoldInfo goldInfo);

    void onFailed(int code, String msg);
}
