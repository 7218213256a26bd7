/*
 * Shows a customer-service email toast only when the stored "kefu" flag is true.
 */
package com.zeus.core.impl.support;

import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;

/**
 * 客服助手
 */
public abstract class CustomerService {

    /**
     * 显示客服邮箱
     */
    public static void showServiceEmail() {
        // A missing flag is read through getBoolean like any other value. No toast appears unless
        // it returns true.
        boolean openServiceEmail = ZeusStorageManager.getInstance().getBoolean("kefu");
        if (openServiceEmail) {
            ToastUtils.showToast("客服邮箱：support@mail.example");
        }
    }
}
