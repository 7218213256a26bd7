/*
 * Passes when the element value differs from the configured value, and a missing configured value
 * passes.
 */
package com.zeus.remoteconfig.operator;

import com.zeus.remoteconfig.model.Rule;

/**
 * Unequal operator.
 */
public class UnequalOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.UNEQUAL;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        // String.equals is case-sensitive, so "A" and "a" count as unequal.
        if (symbol != null && symbol.getValue() != null) {
            return !symbol.getValue().equals(elementValue);
        }
        return true;
    }
}
