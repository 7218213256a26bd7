package com.zeus.pay.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * Sends pay events of the SDK and of channel plug-ins to the analytics services.
 */
public abstract class ChannelPayAnalytics {

    public static void analytics(PayEvent event) {
        AnalyticsManager.getInstance().onPayEvent(event);
    }

    /**
     * Builds the event from the order the channel was asked to charge; detail carries the
     * channel's own message.
     */
    public static void payAnalytics(String payPlatform, String eventName, PayInfo payInfo, String detail) {
        // payInfo and its PayParams must be non-null, or this throws NullPointerException.
        PayParams payParams = payInfo.getPayParams();
        PayEvent event = new PayEvent();
        event.setPayPlatform(payPlatform);
        event.setPayEvent(eventName);
        event.setPayScene(payParams.getPayScene());
        event.setProductCategory(payParams.getProductCategory());
        event.setProductId(payParams.getProductId());
        event.setProductName(payParams.getProductName());
        event.setProductDesc(payParams.getProductDesc());
        // The price held in PayParams, which is in fen by the time a PayInfo reaches a channel.
        event.setPrice(payParams.getPrice());
        // Each order counts as one item.
        event.setBuyNum(1);
        event.setZeusOrderId(payInfo.getZeusOrderId());
        event.setGameOrderId(payParams.getOrderId());
        // The channel's order id is not known at this point, so it is sent empty, not null.
        event.setChannelOrderId("");
        event.setExtraMessage(payParams.getDeveloperPayload());
        event.setDetail(detail);
        analytics(event);
    }
}
