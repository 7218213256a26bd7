/*
 * Passes when the element value contains every substring in a bracketed, comma-separated list.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;

/**
 * Include operator.
 */
public class IncludeOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.INCLUDE;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        if (TextUtils.isEmpty(elementValue) || symbol == null || TextUtils.isEmpty(symbol.getValue())) {
            // Empty inputs fail.
            return false;
        }

        String symbolValue = symbol.getValue();
        // Example: "[ab,cd]" passes against "xxabcd" and fails against "xxab". Pieces are not
        // trimmed, and "[]" or an unbracketed value always fails.
        if (symbolValue.startsWith("[") && symbolValue.endsWith("]") && symbolValue.length() > 2) {
            String str = symbolValue.substring(1, symbolValue.length() - 1);
            if (str.contains(",")) {
                String[] split = str.split(",");
                for (String s : split) {
                    if (!elementValue.contains(s)) {
                        return false;
                    }
                }
                return true;
            } else {
                return elementValue.contains(str);
            }
        }
        return false;
    }
}
