/*
 * Plain holder of four ints, startAge, endAge, everyTime and everyMonth, with getters, setters and
 * toString. It has no checks, so every value is 0 until set, and nothing here requires startAge to
 * be at most endAge.
 */
package com.zeus.core.impl.indulgence;

public class IndulgencePayConfig {
    private int startAge;
    private int endAge;

    private int everyTime;
    private int everyMonth;

    public int getEndAge() {
        return endAge;
    }

    public int getEveryMonth() {
        return everyMonth;
    }

    public int getEveryTime() {
        return everyTime;
    }

    public int getStartAge() {
        return startAge;
    }

    @Override
    public String toString() {
        return "IndulgencePayConfig{" +
                "startAge=" + startAge +
                ", endAge=" + endAge +
                ", everyTime=" + everyTime +
                ", everyMonth=" + everyMonth +
                '}';
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public void setEveryMonth(int everyMonth) {
        this.everyMonth = everyMonth;
    }

    public void setEveryTime(int everyTime) {
        this.everyTime = everyTime;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }
}
