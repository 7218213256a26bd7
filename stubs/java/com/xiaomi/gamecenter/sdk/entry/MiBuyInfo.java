// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. One purchase: by product code and count, or by amount in yuan.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo {

    String cpOrderId;
    String productCode;
    int count;
    int amount;
    String cpUserInfo;
    Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * A purchase needs the game's order id and either a product code with a count or an amount.
     */
    public boolean isValid() {
        boolean byProduct = productCode != null && !productCode.isEmpty() && count > 0;
        return cpOrderId != null && !cpOrderId.isEmpty() && (byProduct || amount > 0);
    }
}
