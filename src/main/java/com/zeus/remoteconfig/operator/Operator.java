package com.zeus.remoteconfig.operator;

import com.zeus.remoteconfig.model.Rule;

/**
 * Operator.
 */
public interface Operator {

    /**
     * Evaluators look operators up by this type, so each type should be returned by exactly one
     * registered operator.
     */
    OperatorType getType();

    /**
     * Evaluation operator result.
     *
     * @param elementValue  The value is compared to the value of the configured data.
     * @param symbol        The operator config
     * @return result
     */
    boolean test(String elementValue, Rule.Operate symbol);
}
