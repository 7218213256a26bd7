/*
 * Passes when the element value contains none of the substrings in a bracketed, comma-separated
 * list.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.model.Rule;

/**
 * Exclude operator.
 */
public class ExcludeOperator implements Operator {
    @Override
    public OperatorType getType() {
        return OperatorType.EXCLUDE;
    }

    @Override
    public boolean test(String elementValue, Rule.Operate symbol) {
        if (TextUtils.isEmpty(elementValue) || symbol == null || TextUtils.isEmpty(symbol.getValue())) {
            // Nothing to compare or nothing to exclude counts as a pass.
            return true;
        }

        String symbolValue = symbol.getValue();
        // Only a value like "[ab,cd]" is read as a list, and "[]" or an unbracketed value always
        // passes. Pieces are not trimmed, so "[a, b]" looks for " b". Example: "abcde" against
        // "[cd,xy]" contains "cd" and fails.
        if (symbolValue.startsWith("[") && symbolValue.endsWith("]") && symbolValue.length() > 2) {
            String str = symbolValue.substring(1, symbolValue.length() - 1);
            if (str.contains(",")) {
                String[] split = str.split(",");
                for (String s : split) {
                    if (elementValue.contains(s)) {
                        return false;
                    }
                }
                return true;
            } else {
                return !elementValue.contains(str);
            }
        }
        return true;
    }
}
