/*
 * Checks a Condition's rules in order against a set of element values and reports whether all of
 * them pass. Each rule's element value is looked up and tested by an OperatorExpressionEvaluator.
 * The first failing rule or missing value stops the chain. On success the condition's value
 * becomes the result message, otherwise the message is null.
 */
package com.zeus.remoteconfig.matcher;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.model.Condition;
import com.zeus.remoteconfig.model.ElementValues;
import com.zeus.remoteconfig.model.Rule;
import com.zeus.remoteconfig.model.ValidationResult;

import java.util.List;
import java.util.Vector;

/**
 * Chain matcher.
 */
public class ChainRuleMatcher implements RuleMatcher {
    private static final String TAG = "com.zeus.remoteconfig.matcher.ChainRuleMatcher";
    private ExpressionEvaluator evaluator = new OperatorExpressionEvaluator();

    @Override
    public ValidationResult match(ElementValues values, Condition condition) {
        ValidationResult result = new ValidationResult();
        List<Rule> rules = condition.getRules();
        if (rules != null && rules.size() > 0) {
            // Matching removes each passed rule from the list, so the rules are copied into a
            // Vector first and the condition's own list stays untouched. With null or no rules,
            // valid keeps whatever ValidationResult starts with.
            matchElements(values, new Vector<>(rules), result);
        }

        // Set a conditional value when the match is successful
        result.message = result.valid ? condition.getConditionValue() : null;
        return result;
    }

    private void matchElements(ElementValues values, Vector<Rule> rules, ValidationResult result) {
        if (rules.size() == 0) {
            return;
        }
        // Example: rules "a eq x" then "b gt 5" with a=x and b=3. Rule a passes and is removed,
        // rule b fails, valid ends false and the recursion stops.
        Rule rule = rules.get(0);
        if (evaluator != null) {
            String elementValue = values.getValue(rule.getElement());
            if (!TextUtils.isEmpty(elementValue)) {
                result.valid = evaluator.evaluate(elementValue, rule);
                if (result.valid) {
                    rules.remove(0);
                    matchElements(values, rules, result);
                }
            } else {
                result.valid = false;
                LogUtils.d(TAG, "[" + rule.getElement() + " Element value is null] ");
            }
        }
    }
}
