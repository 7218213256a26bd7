/*
 * Holds one parsed condition: the rules read from its expression, the value paired with them, and
 * a description that appears only in toString.
 */
package com.zeus.remoteconfig.model;

import java.util.List;

public class Condition {
    /**
     * Raw list that DefaultConditionConverter fills with Rule objects from its ExpressionParser;
     * with the default parser it is null when the expression trims to empty text.
     */
    private List rules;
    private String conditionValue;
    private String description;

    public List getRules() {
        return rules;
    }

    public void setRules(List rules) {
        this.rules = rules;
    }

    @Override
    public String toString() {
        return "Condition{" +
                "rules=" + rules +
                ", conditionValue='" + conditionValue + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
