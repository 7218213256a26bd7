/*
 * Builds order ids from a T prefix, the current local time to the second, the zero-padded app and
 * channel ids, and four random digits.
 */
package com.zeus.core.impl.orderid;

import com.zeus.core.impl.ZeusSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public abstract class OrderIdGenerator {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String generateOrderId() {
        StringBuilder oid = new StringBuilder();
        oid.append("T");//前缀
        oid.append(dateFormat.format(new Date()));//时间
        // For app id 12 and channel id 345 this adds 0012 then 00345, giving 28 characters in all;
        // a wider id is not cut, so the id grows.
        oid.append(String.format("%04d", ZeusSDK.getInstance().getAppId()));//AppId
        oid.append(String.format("%05d", ZeusSDK.getInstance().getChannelId()));//ChannelId
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            oid.append(random.nextInt(9));//随机
        }
        return oid.toString();
    }
}
