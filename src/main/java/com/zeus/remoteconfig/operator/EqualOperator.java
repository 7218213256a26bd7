/*
 * Passes when the element value exactly matches the configured value, comparing case-sensitively.
 */
package com.zeus.remoteconfig.operator;

import com.zeus.remoteconfig.model.Rule;

/**
 * Equal.
 */
public class EqualOperator implements Operator {

    @Override
    public OperatorType getType() {
        return OperatorType.EQUAL;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        // A missing configured value fails the rule; a null element value also fails through
        // equals.
        if (symbol != null && symbol.getValue() != null) {
            return symbol.getValue().equals(elementValue);
        }
        return false;
    }
}
