// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. The game's delivery report for one order.
package com.xiaomi.gamecenter.sdk.entry;

public class MiReportOrder {

    String cpOrderId;
    boolean delivery;
    String errMsg;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "MiReportOrder{cpOrderId='" + cpOrderId + "', delivery=" + delivery + ", errMsg='" + errMsg + "'}";
    }
}
