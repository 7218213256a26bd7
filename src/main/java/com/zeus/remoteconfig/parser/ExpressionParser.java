/*
 * Contract for turning one condition expression string into a raw list of rules.
 */
package com.zeus.remoteconfig.parser;

import java.util.List;

public interface ExpressionParser {
    public List parse(String conditionExp);
}
