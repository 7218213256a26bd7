/*
 * Builds a RemoteConfig from a raw ConfigInfo by trimming its key and value and passing each raw
 * condition through a pluggable ConditionConverter, which by default parses expressions with
 * DefaultExpressionParser. An entry without a key or value gives null, and a condition that fails
 * to convert is dropped, not kept as null.
 */
package com.zeus.remoteconfig.parser;

import android.text.TextUtils;

import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.util.CollectionUtils;
import com.zeus.remoteconfig.model.Condition;
import com.zeus.remoteconfig.model.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class DefaultRemoteConfigConverter implements RemoteConfigConverter {

    private ConditionConverter conditionConverter;

    public DefaultRemoteConfigConverter() {
        this(null);
    }

    public DefaultRemoteConfigConverter(ConditionConverter conditionConverter) {
        // A null argument falls back to DefaultConditionConverter.
        this.conditionConverter = conditionConverter == null ? new DefaultConditionConverter() : conditionConverter;
    }

    @Override
    public RemoteConfig convert(ConfigInfo configInfo) {
        // A key or value made only of spaces passes TextUtils.isEmpty and is stored trimmed to an
        // empty string.
        if (configInfo == null || TextUtils.isEmpty(configInfo.getKey()) || TextUtils.isEmpty(configInfo.getValue())) {
            return null;
        }
        // Stays null when the source lists no conditions. That differs from the empty list
        // produced when conditions exist but none of them convert.
        List conditions = null;
        List<ConfigInfo.Condition> configInfoConditions = configInfo.getConditions();
        if (!CollectionUtils.isEmpty(configInfoConditions)) {
            conditions = new ArrayList();
            for (ConfigInfo.Condition configInfoCondition : configInfoConditions) {
                if (conditionConverter != null) {
                    Condition condition = conditionConverter.convert(configInfoCondition);
                    if (condition != null) {
                        conditions.add(condition);
                    }
                }
            }
        }
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.setKey(configInfo.getKey().trim());
        remoteConfig.setDefaultValue(configInfo.getValue().trim());
        remoteConfig.setConditions(conditions);
        return remoteConfig;
    }


}
