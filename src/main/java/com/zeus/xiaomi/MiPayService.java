/*
 * Runs one purchase end to end: pay builds a PayInfo with a fresh order id and submits it to the
 * server, writes a local order row, hands the charge to MiSDK, and on the channel's success lets
 * checkOrder ask the server before the game's listener hears of it. Each stage reports failure to
 * the same OnPayListener with its own code: 12003 for a failed submit or a cancel, the channel's
 * code for a channel failure, 12005 for a failed server check. Pending-order queries always fail
 * here, and order completion and the platform name go straight to MiSDK.
 */
package com.zeus.xiaomi;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.order.OrderIds;
import com.zeus.core.impl.order.OrderInfo;
import com.zeus.core.impl.order.OrderSubmitter;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.core.impl.paycache2.PayOrderCache;
import com.zeus.core.impl.paydb.PayOrderDatabase;
import com.zeus.core.impl.payorder.PayOrderResultTask;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.IPayService;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.OnQueryPayOrderInfoListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.ProductIdInfo;

import java.util.List;

/**
 * Xiaomi pay plug-in ("pay_service"): places the order on the server, charges it through MiSDK,
 * then has the server confirm it before the game is told. The local order row goes 0 (placed), 1
 * (paid by the channel, not yet delivered), 3 (delivered, set by PayManager.reportOrderComplete),
 * so an order paid but never delivered is found again by PayManager.queryPayOrderInfo.
 */
public class MiPayService implements IPayService {

    /**
     * Log tag, the class's fully qualified name.
     */
    private static final String TAG = MiPayService.class.getName();

    @Override
    public void init(Context context) {
        // MiSDK is initialised by MiUserService.
    }

    @Override
    public void destroy() {
    }

    /**
     * The local row and the channel charge happen only after the server has accepted the order; a
     * failed submit stops the purchase there.
     */
    @Override
    public void pay(final PayParams payParams, final OnPayListener listener) {
        final PayInfo payInfo = new PayInfo();
        // Each call makes a new order id from the app and channel ids; that id keys the local row,
        // the channel's result and the server check.
        payInfo.setZeusOrderId(OrderIds.createOrderId(ZeusSDK.getInstance().getAppId(), ZeusSDK.getInstance().getChannelId()));
        payInfo.setPayParams(payParams);
        // The first entry whose productId equals the game's supplies the extra id; with no list or
        // no match the extra id stays unset and the order is still submitted.
        List productIdInfoList = PayManager.getInstance().getProductIdInfoList();
        if (productIdInfoList != null) {
            for (Object o : productIdInfoList) {
                ProductIdInfo productIdInfo = (ProductIdInfo) o;
                if (payParams.getProductId().equals(productIdInfo.getProductId())) {
                    payInfo.setExtraProductId(productIdInfo.getExtraProductId());
                    break;
                }
            }
        }
        LogUtils.d(TAG, "[pay] " + payInfo);
        OrderSubmitter.submitOrder(payInfo, new Callback<OrderInfo>() {
            @Override
            public void onFailed(final int code, final String msg) {
                // The submit failure is posted to the main thread before the listener runs; the
                // channel callbacks below call the listener directly on the thread they arrive on.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPayFailed(12003, "[向服务器下单失败] code=" + code + ",msg=" + msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                PayOrderCache order = new PayOrderCache();
                order.setPayScene(payParams.getPayScene());
                order.setProductCategory(payParams.getProductCategory());
                order.setGameOrderId(payParams.getOrderId());
                order.setZeusOrderId(payInfo.getZeusOrderId());
                order.setProductId(payParams.getProductId());
                order.setProductName(payParams.getProductName());
                order.setProductDesc(payParams.getProductDesc());
                order.setDeveloperPayload(payParams.getDeveloperPayload());
                order.setPrice(payParams.getPrice());
                // State 0, placed but unpaid; the row is written before MiSDK.pay so a channel
                // success can find it by order id.
                order.setPurchaseState(0);
                PayOrderDatabase.getInstance().insertPayOrder(order);
                MiSDK.getInstance().pay(payInfo, new OnChannelPayListener() {
                    @Override
                    public void onPaySuccess(ChannelPayResult payResult) {
                        // Looked up by the order id the channel returns; if no row matches, no
                        // state changes but the server check still runs.
                        PayOrderCache paid = PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(payResult.getZeusOrderId());
                        if (paid != null) {
                            paid.setPurchaseState(1);
                            PayOrderDatabase.getInstance().updatePayOrder(paid);
                        }
                        checkOrder(payInfo, listener);
                    }

                    @Override
                    public void onPayCancel() {
                        if (listener != null) {
                            // A cancel reuses the submit-failure code 12003, so the game can tell
                            // the two apart only by the message.
                            listener.onPayFailed(12003, "支付取消");
                        }
                    }

                    @Override
                    public void onPayFailed(int code, String msg) {
                        if (listener != null) {
                            // The channel's own code and message pass through unchanged.
                            listener.onPayFailed(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server up to 8 times, with the result loading dialog, whether the order is paid. A
     * failed check leaves the order in state 1 for a later queryPayOrderInfo.
     */
    private void checkOrder(final PayInfo payInfo, final OnPayListener listener) {
        final PayParams payParams = payInfo.getPayParams();
        new PayOrderResultTask(payInfo.getZeusOrderId(), payParams.getProductId(), 8, new CheckOrderCallback() {
            @Override
            public void onSuccess(CheckOrderResult result) {
                LogUtils.d(TAG, "[check order success] " + result);
                // The result mixes the game's order id and product fields from the request with
                // the amount the server reports, not the requested price.
                PayOrderInfo payOrderInfo = new PayOrderInfo();
                payOrderInfo.setOrderId(payParams.getOrderId());
                payOrderInfo.setZeusOrderId(payInfo.getZeusOrderId());
                payOrderInfo.setProductId(payParams.getProductId());
                payOrderInfo.setProductName(payParams.getProductName());
                payOrderInfo.setDeveloperPayload(payParams.getDeveloperPayload());
                payOrderInfo.setPayAmount(result.getPayAmount());
                ChannelPayAnalytics.payAnalytics(getPayPlatform(), "channel_pay_success", payInfo, null);
                // This is the paycache class, not the paycache2 row type used above; the order is
                // added before the listener fires, so it is already pending when the game reacts.
                com.zeus.core.impl.paycache.PayOrderCache.addPendingOrder(payOrderInfo);
                if (listener != null) {
                    listener.onPaySuccess(payOrderInfo);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[check order failed] code=" + code + ",msg=" + msg);
                if (listener != null) {
                    // 12005 marks an order the channel took but the server did not confirm; its
                    // local row stays at state 1.
                    listener.onPayFailed(12005, "[支付结果查询失败] code=" + code + ",msg=" + msg);
                }
            }
        }).start(true);
    }

    /**
     * The Xiaomi SDK keeps no list of undelivered orders; PayManager then falls back to its own.
     */
    @Override
    public void queryPayOrderInfo(OnQueryPayOrderInfoListener listener) {
        // With a listener it always reports failure with code -1; with a null listener the call
        // does nothing.
        if (listener != null) {
            listener.onQueryFailed(-1, "xiaomi does not support querying pay orders");
        }
    }

    @Override
    public void reportOrderComplete(PayOrderInfo payOrderInfo, boolean success) {
        // Forwarded unchanged to MiSDK together with the success flag.
        MiSDK.getInstance().reportOrderComplete(payOrderInfo, success);
    }

    @Override
    public String getPayPlatform() {
        // The name also labels the channel_pay_success analytics event sent in checkOrder.
        return MiSDK.getInstance().getPayPlatform();
    }
}
