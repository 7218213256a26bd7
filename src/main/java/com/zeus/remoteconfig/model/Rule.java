/*
 * Represents one comparison taken from a condition expression: the element on its left, and an
 * Operate that holds the operator and the text on its right.
 */
package com.zeus.remoteconfig.model;

import com.zeus.remoteconfig.operator.OperatorType;

public class Rule {
    private Element element;
    /**
     * Can stay null: DefaultExpressionParser still returns a Rule with only the element set when
     * the operator text is not recognised.
     */
    private Operate operate;

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Operate getOperate() {
        return operate;
    }

    public void setOperate(Operate operate) {
        this.operate = operate;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "element=" + element +
                ", operate=" + operate +
                '}';
    }

    /**
     * Pairs an OperatorType with the right-hand text of the comparison, which is kept as a trimmed
     * string whatever the element's type.
     */
    public static class Operate {
        private OperatorType symbol;
        /**
         * Not converted here, so a numeric comparison value such as "100" is still held as text.
         */
        private String value;

        public OperatorType getSymbol() {
            return symbol;
        }

        public void setSymbol(OperatorType symbol) {
            this.symbol = symbol;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Operate{" +
                    "symbol=" + symbol +
                    ", value='" + value + '\'' +
                    '}';
        }
    }


}
