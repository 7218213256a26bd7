/*
 * Lists the attributes a rule can test, each bound to the dotted name written on the left of a
 * condition expression.
 */
package com.zeus.remoteconfig.model;

public enum Element {
    USER_LIST("user.list"),
    USER_ID("user.id"),
    POSITION("user.position"),
    CHANNEL("app.channel"),
    PAY_AMOUNT("user.payamount"),
    PLAY_DURATION("user.playduration"),
    APP_VERSION("app.version"),
    AD_PLATFORM("app.adplatform"),
    GAME_NAME("app.gamename"),
    DATE_YEAR("date.year"),
    DATE_MONTH("date.month"),
    DATE_DAY("date.day"),
    DATE_HOUR("date.hour"),
    DATE_MINUTE("date.minute"),
    DATE_WEEK("date.week"),
    APP_PUBLISHER("app.publisher");


    /**
     * DefaultExpressionParser compares expression text with this name by exact, case-sensitive
     * equality, so "User.Id" does not match USER_ID.
     */
    String value;


    Element(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
