/*
 * Compares the element and configured values as numbers and passes only when the element is
 * strictly greater.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;
import com.zeus.remoteconfig.util.NumberUtils2;

/**
 * GreaterThan operator.
 */
public class GreaterThanOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.GREATER_THAN;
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
        // string becomes a long. Mixed pairs compare in float. Example: "10" gt "9.5" gives 10.0f
        // > 9.5f, which passes, while "3" gt "3.0" fails.
        if (elementValue.contains(".") && NumberUtils2.isDecimal(elementValue)) {
            float elementFloatValue = Float.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementFloatValue > Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementFloatValue > Long.valueOf(symbolValue);
            }
        } else if (NumberUtils2.isDigits(elementValue)) {
            // A digit string past long range makes Long.valueOf throw, which
            // OperatorExpressionEvaluator.evaluate reports as false.
            long elementLongValue = Long.valueOf(elementValue);
            if (symbolValue.contains(".") && NumberUtils2.isDecimal(symbolValue)) {
                return elementLongValue > Float.valueOf(symbolValue);
            } else if (NumberUtils2.isDigits(symbolValue)) {
                return elementLongValue > Long.valueOf(symbolValue);
            }
        }
        // Non-numeric values on either side fail.
        return false;
    }
}
