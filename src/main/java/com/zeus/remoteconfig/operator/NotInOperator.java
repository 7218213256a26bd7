/*
 * Passes when the element value equals no entry of a bracketed, comma-separated list, the inverse
 * of InOperator.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;

/**
 * Not in operator.
 */
public class NotInOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.NIN;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        if (TextUtils.isEmpty(elementValue) || symbol == null || TextUtils.isEmpty(symbol.getValue())) {
            // An empty element value or a missing configured value passes.
            return true;
        }

        String symbolValue = symbol.getValue();
        // Entries are trimmed only when a comma is present, and "[]" or an unbracketed value
        // always passes. Example: "[a, b]" with element "b" fails.
        if (symbolValue.startsWith("[") && symbolValue.endsWith("]") && symbolValue.length() > 2) {
            String str = symbolValue.substring(1, symbolValue.length() - 1);
            if (str.contains(",")) {
                String[] split = str.split(",");
                for (String s : split) {
                    if (elementValue.equals(s.trim())) {
                        return false;
                    }
                }
                return true;
            } else {
                return !elementValue.equals(str);
            }
        }
        return true;
    }
}
