package com.zeus.analytics.impl.ifc;

/**
 * Where a launch came from, reported as the launch event's start_from.
 */
public enum LaunchType {
    /**
     * getType, not name(), gives the text that is reported.
     */
    DESKTOP("desktop");

    private final String type;

    LaunchType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
