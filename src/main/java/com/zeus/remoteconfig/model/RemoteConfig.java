/*
 * Holds one parsed config entry: its trimmed key, its default value, and the conditions that may
 * apply to it.
 */
package com.zeus.remoteconfig.model;

import java.util.List;

public class RemoteConfig {

    private String key;
    private String defaultValue;
    /**
     * Raw list of Condition objects; DefaultRemoteConfigConverter leaves it null when the source
     * has no conditions, but sets an empty list when conditions exist and none of them convert.
     */
    private List conditions;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List getConditions() {
        return conditions;
    }

    public void setConditions(List conditions) {
        this.conditions = conditions;
    }

    @Override
    public String toString() {
        return "RemoteConfig{" +
                "key='" + key + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", conditions=" + conditions +
                '}';
    }


    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
