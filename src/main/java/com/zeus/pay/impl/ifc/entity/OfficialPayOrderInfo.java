/*
 * Plain data holder for a completed payment: game key, channel, server and player identity,
 * product details, the three order ids (platform, game, channel), amount paid, extra data and
 * payment time. Numeric fields are boxed (Integer, Long), so each can be null when not set, and
 * every field starts null because the only constructor assigns nothing. There is no validation or
 * derived state; getters return exactly what the setters stored.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * 支付结果
 */
public class OfficialPayOrderInfo {
    /**
     * 游戏名
     */
    private String appKey;
    /**
     * 渠道名
     */
    private String channel;
    /**
     * 角色所在服
     */
    private String serverId;
    /**
     * 角色所在服的名字
     */
    private String serverName;
    /**
     * 平台用户Id
     */
    private String userId;
    /**
     * 角色ID
     */
    private String playerId;
    /**
     * 商品Id
     */
    private String productId;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 商品购买数量
     */
    private Integer productNum;
    /**
     * Zeus平台订单号
     */
    private String zeusOrderId;
    /**
     * 游戏方订单号
     */
    private String gameOrderId;
    /**
     * 渠道订单号
     */
    private String platOrderId;
    /**
     * 实际支付金额
     */
    private Integer payAmount;
    /**
     * 扩展字段
     */
    private String extra;
    /**
     * 支付成功时间
     */
    private Long payTime;

    /**
     * Leaves every field null, including the boxed numbers.
     */
    public OfficialPayOrderInfo() {
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtra() {
        return extra;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    /**
     * May be null; unboxing it into an int throws NullPointerException, so check before
     * arithmetic.
     */
    public Integer getPayAmount() {
        return payAmount;
    }

    /**
     * Boxed Long that stays null until set; callers comparing or unboxing it must handle null
     * first.
     */
    public Long getPayTime() {
        return payTime;
    }

    public String getPlatOrderId() {
        return platOrderId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Boxed and possibly null, like payAmount.
     */
    public Integer getProductNum() {
        return productNum;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * One of three distinct order ids kept side by side; the platform, game and channel ids are
     * never cross-checked here.
     */
    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setPayAmount(Integer payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public void setPlatOrderId(String platOrderId) {
        this.platOrderId = platOrderId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNum(Integer productNum) {
        this.productNum = productNum;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    @Override
    public String toString() {
        // The output is labelled OrderResultDTO rather than the class name, so log searches must
        // use that label. Null strings print as 'null' inside quotes and null numbers as plain
        // null.
        return "OrderResultDTO{" +
                "appKey='" + appKey + '\'' +
                ", channel='" + channel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", userId='" + userId + '\'' +
                ", playerId='" + playerId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productNum=" + productNum +
                ", zeusOrderId='" + zeusOrderId + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", platOrderId='" + platOrderId + '\'' +
                ", payAmount=" + payAmount +
                ", extra='" + extra + '\'' +
                ", payTime=" + payTime +
                '}';
    }
}
