/*
 * Plain holder of three strings, type, days and time, kept exactly as set without parsing. Each is
 * null until its setter runs, and toString wraps each in single quotes.
 */
package com.zeus.core.impl.indulgence;

public class IndulgenceTimeConfig {
    private String type;
    private String days;
    private String time;
    public IndulgenceTimeConfig() {
    }
    public String getDays() {
        return days;
    }
    public String getTime() {
        return time;
    }
    public String getType() {
        return type;
    }
    @Override
    public String toString() {
        return "IndulgenceTimeConfig{" +
                "type='" + type + '\'' +
                ", days='" + days + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
    public void setDays(String days) {
        this.days = days;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setType(String type) {
        this.type = type;
    }
}
