/*
 * Holds one row of the debug checklist: which feature was checked, its display title, the outcome
 * and optional detail text. The constructor picks a fixed title from the check type. Result and
 * detail are public fields that callers may set or change later.
 */
package com.zeus.core.impl.debug;

public class CheckItem{
    /**
     * Each constant has its own title branch in the constructor below. A new constant needs a new
     * branch there, or its title stays null.
     */
    public static enum CheckType{
        ZEUS_APPLICATION,
        ZEUS_INIT,
        PRIVACY_POLICY,
        REAL_NAME,
        ACTIVITY_LIFECYCLE,
        EXIT_GAME,
        LOGIN,
        PAY_PLAT_INIT,
        PAY,
        QUERY_PAY_ORDER_INFO,
        ORDER_COMPLETE,
        ALIYUN_ANALYTICS,
        UMENG_ANALYTICS,
        SDO_ANALYTICS,
        REYUN_ANALYTICS,
        EASPRO_ANALYTICS,
        KS_ANALYTICS,
        TT_ANALYTICS,
        YLH_ANALYTICS
    }

    /**
     * The adapter shows OK and ERROR with their own text and icon. UNKNOWN and a null result both
     * fall to its "not tested" branch.
     */
    public static enum CheckResult{ OK, ERROR, UNKNOWN }

    /**
     * 标题，子项标题
     */
    public String title;

    /**
     * CheckType
     */
    public CheckType type;

    /**
     * CheckResult
     */
    public CheckResult result;

    /**
     * 检测详情
     */
    public String detail;

    /**
     * Passes a null result, which the adapter renders the same as UNKNOWN until a caller assigns a
     * real result.
     */
    public CheckItem(CheckType type) {
        this(type, null);
    }

    /**
     * The title comes from an if chain over the type. A null type matches no branch and leaves
     * title null. For example, CheckType.PAY selects the payment-interface title. The detail field
     * is never set here and stays null until a caller fills it.
     */
    public CheckItem(CheckType type, CheckResult result) {
        if(type == CheckType.ZEUS_APPLICATION) {
            title = "ZeusApplication配置";
        } else if(type == CheckType.ZEUS_INIT) {
            title = "ZEUS基础SDK初始化";
        } else if(type == CheckType.PRIVACY_POLICY) {
            title = "隐私协议";
        } else if(type == CheckType.REAL_NAME) {
            title = "实名认证";
        } else if(type == CheckType.ACTIVITY_LIFECYCLE) {
            title = "Activity生命周期";
        } else if(type == CheckType.EXIT_GAME) {
            title = "退出游戏";
        } else if(type == CheckType.LOGIN) {
            title = "账号登录";
        } else if(type == CheckType.PAY_PLAT_INIT) {
            title = "支付平台初始化";
        } else if(type == CheckType.PAY) {
            title = "支付接口";
        } else if(type == CheckType.QUERY_PAY_ORDER_INFO) {
            title = "支付掉单查询接口";
        } else if(type == CheckType.ORDER_COMPLETE) {
            title = "订单核销接口";
        } else if(type == CheckType.ALIYUN_ANALYTICS) {
            title = "阿里云";
        } else if(type == CheckType.UMENG_ANALYTICS) {
            title = "友盟";
        } else if(type == CheckType.SDO_ANALYTICS) {
            title = "SDO";
        } else if(type == CheckType.REYUN_ANALYTICS) {
            title = "热云";
        } else if(type == CheckType.EASPRO_ANALYTICS) {
            title = "EasPro";
        } else if(type == CheckType.KS_ANALYTICS) {
            title = "快手投放";
        } else if(type == CheckType.TT_ANALYTICS) {
            title = "头条投放";
        } else if(type == CheckType.YLH_ANALYTICS) {
            title = "优量汇投放";
        }
        // Type and result are stored after the title is chosen. The adapter compares both fields
        // by identity to pick the icon and the click behaviour.
        this.type = type;
        this.result = result;
    }
}
