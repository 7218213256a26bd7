/*
 * Builds platform order ids from the current local time, a pay source, a channel id and a random
 * suffix.
 */
package com.zeus.core.impl.order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public abstract class OrderIds {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String createOrderId(int paySource, int channelId) {
        StringBuilder builder = new StringBuilder("C");
        // 平台生成订单号：主体（C）+日期（14位）+支付来源（4位）+渠道id（5位）+随机数（4位）
        builder.append(dateFormat.format(new Date()));
        // Pads to minimum widths: paySource 3 and channelId 1234 append "0003" then "01234",
        // giving 28 characters in all.
        builder.append(String.format("%04d", paySource));
        builder.append(String.format("%05d", channelId));
        // 后缀随机数
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            // nextInt(9) yields 0 to 8, so no suffix digit is ever 9.
            builder.append(random.nextInt(9));
        }
        return builder.toString();
    }
}
