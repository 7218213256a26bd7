/*
 * Hands a rule to the Operator registered for its symbol and returns that operator's verdict. The
 * constructor registers the ten built-in operators in a map keyed by OperatorType. addOperator can
 * add more or replace one of the same type. Any exception during evaluation, including one from a
 * null rule, is caught and yields false.
 */
package com.zeus.remoteconfig.matcher;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.model.Rule;
import com.zeus.remoteconfig.operator.EqualOperator;
import com.zeus.remoteconfig.operator.ExcludeOperator;
import com.zeus.remoteconfig.operator.GreaterThanEqualOperator;
import com.zeus.remoteconfig.operator.GreaterThanOperator;
import com.zeus.remoteconfig.operator.InOperator;
import com.zeus.remoteconfig.operator.IncludeOperator;
import com.zeus.remoteconfig.operator.LessThanEqualOperator;
import com.zeus.remoteconfig.operator.LessThanOperator;
import com.zeus.remoteconfig.operator.NotInOperator;
import com.zeus.remoteconfig.operator.Operator;
import com.zeus.remoteconfig.operator.OperatorType;
import com.zeus.remoteconfig.operator.UnequalOperator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Evaluator operator.
 */
public class OperatorExpressionEvaluator implements ExpressionEvaluator {

    private static final String TAG = "com.zeus.remoteconfig.matcher.OperatorExpressionEvaluator";
    /**
     * Holds one operator per OperatorType; put replaces any earlier operator of the same type.
     */
    private Map<OperatorType, Operator> operators = new ConcurrentHashMap<>();

    public OperatorExpressionEvaluator() {
        //Add support operators.
        addOperator(new EqualOperator());
        addOperator(new UnequalOperator());
        addOperator(new IncludeOperator());
        addOperator(new ExcludeOperator());
        addOperator(new GreaterThanOperator());
        addOperator(new GreaterThanEqualOperator());
        addOperator(new LessThanOperator());
        addOperator(new LessThanEqualOperator());
        addOperator(new InOperator());
        addOperator(new NotInOperator());
    }

    /**
     * Add expression operators.
     */
    public void addOperator(Operator operator) {
        // ConcurrentHashMap rejects null keys and values, so a null operator or one with no type
        // is skipped silently.
        if (operator != null && operator.getType() != null) {
            operators.put(operator.getType(), operator);
        }
    }

    @Override
    public boolean evaluate(String elementValue, Rule rule) {
        try {
            // A null rule throws here and is caught. A NumberFormatException from an operator
            // parsing a number past long range is also caught and becomes false.
            return evaluateSymbol(elementValue, rule.getOperate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Evaluation Symbol symbol
     *
     * @param elementValue  Evaluated value
     * @param symbol        Symbol
     */
    private boolean evaluateSymbol(String elementValue, Rule.Operate symbol) {
        // An empty element value gives false here for every operator, so the pass-on-empty
        // defaults of NotInOperator and ExcludeOperator are not reached through this path.
        if (!TextUtils.isEmpty(elementValue) && symbol != null) {
            Operator operator = operators.get(symbol.getSymbol());
            if (operator != null) {
                LogUtils.d(TAG, "[expression execute start] elementValue="
                        + elementValue + ",Symbol=" + symbol.getSymbol() + ",SymbolValue=" + symbol.getValue());
                boolean result = operator.test(elementValue, symbol);
                LogUtils.d(TAG, "[expression execute end] result=" + result);
                return result;
            } else {
                // An unregistered symbol only logs a warning and counts as a failed rule.
                LogUtils.w(TAG, "[don't support symbol] " + symbol.getSymbol());
            }
        }
        return false;
    }
}
