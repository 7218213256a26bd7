/*
 * Defines how one raw ConfigInfo condition becomes a model Condition, one condition per call.
 */
package com.zeus.remoteconfig.parser;

import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.model.Condition;

public interface ConditionConverter {

    Condition convert(ConfigInfo.Condition configInfoCondition);

}
