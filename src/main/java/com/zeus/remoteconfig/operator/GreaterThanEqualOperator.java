/*
 * Compares the element and configured values as numbers and passes when the element is greater
 * than or equal.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;
import com.zeus.remoteconfig.util.NumberUtils2;

/**
 * GreaterThanEqual operator.
 */
public class GreaterThanEqualOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.GREATER_THAN_EQUAL;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        if (symbol == null) {
            return false;
        }
        String symbolValue = symbol.getValue();
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(symbolValue)) {
            return false;
        }
        // A value with a dot that NumberUtils2 accepts as decimal is read as a float, otherwise a
        // digit string is read as a long. Mixed pairs are compared in float. Example: "2.5" ge "2"
        // gives 2.5f >= 2, which passes.
        if (elementValue.contains(".") && NumberUtils2.isDecimal(elementValue)) {
            float elementFloatValue = Float.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementFloatValue >= Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementFloatValue >= Long.valueOf(symbolValue);
            }
        } else if (NumberUtils2.isDigits(elementValue)) {
            // Long.valueOf throws for digit strings past long range;
            // OperatorExpressionEvaluator.evaluate turns that into false.
            long elementLongValue = Long.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementLongValue >= Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementLongValue >= Long.valueOf(symbolValue);
            }
        }
        // Any value that is neither a decimal nor a digit string fails.
        return false;
    }
}
