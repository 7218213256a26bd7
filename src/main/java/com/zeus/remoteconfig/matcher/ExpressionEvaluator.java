package com.zeus.remoteconfig.matcher;

import com.zeus.remoteconfig.model.Rule;

/**
 * Evaluator .
 */
public interface ExpressionEvaluator {
    /**
     * Evaluation expression
     *
     * @param elementValue  The value is compared to the value of the configured data
     * @param rule          A conditional expression
     * @return boolean
     */
    boolean evaluate(String elementValue, Rule rule);
}
