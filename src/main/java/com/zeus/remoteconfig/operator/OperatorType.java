/*
 * Names the supported comparison operators, each carrying a short symbol string that getSymbol
 * returns.
 */
package com.zeus.remoteconfig.operator;

public enum OperatorType {

    INCLUDE("include"),
    EXCLUDE("exclude"),
    IN("in"),
    NIN("nin"),
    EQUAL("eq"),
    UNEQUAL("neq"),
    GREATER_THAN("gt"),
    LESS_THAN("lt"),
    GREATER_THAN_EQUAL("ge"),
    LESS_THAN_EQUAL("le");

    String symbol;

    OperatorType(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
