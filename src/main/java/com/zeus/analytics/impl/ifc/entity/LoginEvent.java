package com.zeus.analytics.impl.ifc.entity;

/**
 * A sign-in step (event name such as login_success or channel_login_start), handed to every analytics service and, before consent, cached by Aliyun as JSON.
 */
public class LoginEvent {

    /**
     * Plain bean with no checks in any setter, so null or empty values reach every service as they
     * were set.
     */
    private String event;

    private String userId;

    private String detail;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
