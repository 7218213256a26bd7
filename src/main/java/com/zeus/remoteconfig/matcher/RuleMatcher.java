package com.zeus.remoteconfig.matcher;

import com.zeus.remoteconfig.model.Condition;
import com.zeus.remoteconfig.model.ElementValues;
import com.zeus.remoteconfig.model.ValidationResult;

/**
 * Rule match.
 */
public interface RuleMatcher {
    /**
     * Match A conditional expression
     *
     * @param elements      A set of element values that need to be matched
     * @param condition     Conditional expression
     * @return the validation result
     */
    ValidationResult match(ElementValues elements, Condition condition);
}
