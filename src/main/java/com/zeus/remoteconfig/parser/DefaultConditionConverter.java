/*
 * Turns one raw condition into a Condition by parsing its expression into rules with a pluggable
 * ExpressionParser and keeping its trimmed value.
 */
package com.zeus.remoteconfig.parser;

import android.text.TextUtils;

import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.model.Condition;

import java.util.List;

public class DefaultConditionConverter implements ConditionConverter {

    private ExpressionParser expressionParser;


    public DefaultConditionConverter() {
        this(null);
    }


    public DefaultConditionConverter(ExpressionParser expressionParser) {
        // A null argument falls back to DefaultExpressionParser, so the parser field is set once
        // construction is done.
        this.expressionParser = expressionParser == null ? new DefaultExpressionParser() : expressionParser;
    }

    @Override
    public Condition convert(ConfigInfo.Condition configInfoCondition) {

        // A missing expression or value gives null. TextUtils.isEmpty checks only for null or zero
        // length, so text made only of spaces passes and is trimmed to empty.
        if (configInfoCondition != null && !TextUtils.isEmpty(configInfoCondition.getExp())
                && !TextUtils.isEmpty(configInfoCondition.getValue())) {
            Condition condition = new Condition();
            // The text is trimmed first so outer spaces do not cling to the first element name or
            // the last value.
            List rules = expressionParser.parse(configInfoCondition.getExp().trim());
            condition.setRules(rules);
            condition.setConditionValue(configInfoCondition.getValue().trim());
            return condition;
        } else {
            return null;
        }
    }
}
