/*
 * Groups check rows under one feature area for the two-level debug list. The module decides the
 * group's display label, and the adapter uses the module to let passed analytics rows open their
 * detail.
 */
package com.zeus.core.impl.debug;

import java.util.List;

public class FeatureGroup{

    public static enum FeatureModule{ BASE, ACCOUNT, IAP, REAL_NAME, ANALYTICS }

    //两级列表标题
    public String label;

    //两级列表枚举
    public FeatureModule module;

    //子项列表
    public List<CheckItem> items;

    /**
     * The label comes from an if chain over the module. A null module leaves the label null. The
     * items list is stored as given.
     */
    public FeatureGroup(FeatureModule module, List<CheckItem> items) {
        if(module == FeatureModule.BASE) {
            label = "基础功能";
        } else if(module == FeatureModule.ACCOUNT) {
            label = "账号功能";
        } else if(module == FeatureModule.IAP) {
            label = "支付功能";
        } else if(module == FeatureModule.REAL_NAME) {
            label = "实名认证";
        } else if(module == FeatureModule.ANALYTICS) {
            label = "统计模块";
        }
        this.module = module;
        this.items = items;
    }
}
