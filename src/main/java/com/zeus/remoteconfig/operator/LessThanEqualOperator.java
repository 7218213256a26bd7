/*
 * Compares the element and configured values as numbers and passes when the element is less than
 * or equal.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;
import com.zeus.remoteconfig.util.NumberUtils2;

/**
 * lessThanEqual operator.
 */
public class LessThanEqualOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.LESS_THAN_EQUAL;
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
        // A dotted value that NumberUtils2 accepts as decimal becomes a float, otherwise a digit
        // string becomes a long. Mixed pairs compare in float. Example: "2" le "2.0" gives 2.0f <=
        // 2.0f, which passes.
        if (elementValue.contains(".") && NumberUtils2.isDecimal(elementValue)) {
            float elementFloatValue = Float.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementFloatValue <= Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementFloatValue <= Long.valueOf(symbolValue);
            }
        } else if (NumberUtils2.isDigits(elementValue)) {
            // Long.valueOf throws for digit strings past long range;
            // OperatorExpressionEvaluator.evaluate turns that into false.
            long elementLongValue = Long.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementLongValue <= Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementLongValue <= Long.valueOf(symbolValue);
            }
        }
        // Values that are neither decimal nor digits fail.
        return false;
    }
}
