/*
 * Parses condition expression text into Rule objects. parse splits the text on " && ", and
 * parseRule handles each piece: it finds the first known operator with a space on each side,
 * splits on it, and maps the left side to an Element and the operator to an OperatorType. A piece
 * that cannot be read is logged and skipped, so the result holds only the rules that parsed. All
 * name and operator matching is exact and case-sensitive.
 */
package com.zeus.remoteconfig.parser;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.operator.OperatorType;
import com.zeus.remoteconfig.model.Element;
import com.zeus.remoteconfig.model.Rule;

import java.util.ArrayList;
import java.util.List;

public class DefaultExpressionParser implements ExpressionParser {

    /**
     * Log tag used for every warning this parser writes.
     */
    private static final String TAG = "com.zeus.remoteconfig.parser.DefaultExpressionParser";

    public DefaultExpressionParser() {
    }

    /**
     * Compares the text with each Element's dotted name in declaration order and returns the first
     * exact match; empty or unknown text gives null. A new Element constant is recognised only
     * once a check for it is added here.
     */
    private Element matchElement(String text) {
        if (!TextUtils.isEmpty(text)) {
            Element temp = Element.USER_LIST;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.USER_ID;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.POSITION;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.CHANNEL;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.PAY_AMOUNT;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.PLAY_DURATION;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.APP_VERSION;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.AD_PLATFORM;
            if (text.equals(temp.getValue())) {
                return temp;
            }

            temp = Element.GAME_NAME;
            if (text.equals(temp.getValue())) {
                return temp;
            }


            temp = Element.DATE_YEAR;
            if (text.equals(temp.getValue())) {
                return temp;
            }

            temp = Element.DATE_MONTH;
            if (text.equals(temp.getValue())) {
                return temp;
            }

            temp = Element.DATE_DAY;
            if (text.equals(temp.getValue())) {
                return temp;
            }

            temp = Element.DATE_HOUR;
            if (text.equals(temp.getValue())) {
                return temp;
            }

            temp = Element.DATE_MINUTE;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.DATE_WEEK;
            if (text.equals(temp.getValue())) {
                return temp;
            }
            temp = Element.APP_PUBLISHER;
            if (text.equals(temp.getValue())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Maps operator text to an OperatorType by exact equality with getSymbol, trying ten types in
     * a fixed order; unknown or empty text gives null, and a new OperatorType needs its own check
     * here.
     */
    private OperatorType matchSymbol(String text) {
        if (!TextUtils.isEmpty(text)) {
            OperatorType temp = OperatorType.INCLUDE;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.EXCLUDE;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.IN;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.NIN;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.EQUAL;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.UNEQUAL;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.GREATER_THAN;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.LESS_THAN;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.GREATER_THAN_EQUAL;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
            temp = OperatorType.LESS_THAN_EQUAL;
            if (text.equals(temp.getSymbol())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Returns the first operator in the listed order that appears with one space on each side, and
     * keeps those spaces in the result. When the text holds more than one spaced operator, for
     * example a value that itself contains one, the type checked first wins regardless of where it
     * sits.
     */
    private String findSymbolToken(String original) {
        if (!TextUtils.isEmpty(original)) {
            OperatorType temp = OperatorType.INCLUDE;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.EXCLUDE;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.IN;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.NIN;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.EQUAL;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.UNEQUAL;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.GREATER_THAN;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.LESS_THAN;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.GREATER_THAN_EQUAL;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
            temp = OperatorType.LESS_THAN_EQUAL;
            if (original.contains(" " + temp.getSymbol() + " ")) {
                return " " + temp.getSymbol() + " ";
            }
        }
        return null;
    }

    private Rule parseRule(String original) {
        String exp = findSymbolToken(original);
        if (!TextUtils.isEmpty(exp)) {
            // String.split reads the token as a regular expression. The length check then requires
            // exactly one occurrence: a second operator gives three pieces, and an empty right
            // side gives one, because split drops trailing empty strings.
            String temp[] = original.split(exp);
            if (temp.length == 2) {
                // The left side is trimmed, so "  user.id" still matches USER_ID.
                String dirtyElement = temp[0].trim();
                Element element = parseElement(dirtyElement);
                if (element != null) {
                    Rule rule = new Rule();
                    rule.setElement(element);
                    // Trims the spaces that findSymbolToken added, so matchSymbol can compare the
                    // operator with getSymbol.
                    OperatorType symbol = parseSymbol(exp.trim());
                    if (symbol != null) {
                        Rule.Operate operate = new Rule.Operate();
                        operate.setSymbol(symbol);
                        operate.setValue(temp[1].trim());
                        rule.setOperate(operate);
                    } else {
                        LogUtils.w(TAG, "[don't support symbol] " + exp);
                    }
                    // Returned even when no Operate was set, so callers can receive a rule whose
                    // getOperate is null.
                    return rule;
                } else {
                    LogUtils.w(TAG, "[don't support element] " + dirtyElement);
                }
            } else {
                // Reached when the operator occurs more than once or nothing follows it.
                LogUtils.w(TAG, "[condition format error] " + original);
            }
        } else {
            // Reached when no operator with a space on each side is found, for example an operator
            // written without spaces.
            LogUtils.w(TAG, "[condition format error] " + original);
        }
        return null;
    }


    /**
     * Returns null for empty text or an unknown element name.
     */
    private Element parseElement(String dirtyElement) {
        Element element = null;
        if (!TextUtils.isEmpty(dirtyElement)) {
            element = matchElement(dirtyElement);
        }
        return element;
    }

    /**
     * Returns null for empty text or unknown operator text.
     */
    private OperatorType parseSymbol(String symbol) {
        OperatorType dirtySymbol = null;
        if (!TextUtils.isEmpty(symbol)) {
            dirtySymbol = matchSymbol(symbol);
        }
        return dirtySymbol;
    }

    @Override
    public List parse(String original) {
        if (!TextUtils.isEmpty(original)) {
            // The split needs exactly one space on each side of &&, so "a&&b" stays one piece. No
            // other combinator is recognised, and each piece becomes an independent rule.
            String[] expressions = original.split(" && ");
            List rules = new ArrayList();
            for (String expression : expressions) {
                Rule rule = parseRule(expression);
                if (rule != null) {
                    rules.add(rule);
                }
            }
            // Can be empty when no piece parses; null is returned only for empty input.
            return rules;
        }
        return null;
    }


}
