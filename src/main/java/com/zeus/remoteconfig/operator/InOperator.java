/*
 * Passes when the element value equals one entry of a bracketed, comma-separated list.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;

/**
 * In operator.
 */
public class InOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.IN;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        // Empty inputs fail.
        if (TextUtils.isEmpty(elementValue) || symbol == null || TextUtils.isEmpty(symbol.getValue())) {
            return false;
        }

        String symbolValue = symbol.getValue();
        // Example: "[a, b]" with element "b" splits into "a" and " b", trims the second to "b" and
        // passes. A single entry such as "[ a]" is compared untrimmed, and "[]" or an unbracketed
        // value always fails.
        if (symbolValue.startsWith("[") && symbolValue.endsWith("]") && symbolValue.length() > 2) {
            String str = symbolValue.substring(1, symbolValue.length() - 1);
            if (str.contains(",")) {
                String[] split = str.split(",");
                for (String s : split) {
                    if (elementValue.equals(s.trim())) {
                        return true;
                    }
                }
                return false;
            } else {
                return elementValue.equals(str);
            }
        }
        return false;
    }
}
