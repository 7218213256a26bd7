/*
 * Holds one message to display (id, title, content and priority) and orders messages by priority,
 * highest first.
 */
package com.zeus.core.impl.notification;

/**
 * NotificationMessageInfo
 */
public class NotificationMessageInfo implements Comparable {

    /**
     * Matches the database record that NotificationMessageDialog updates when the message is
     * shown.
     */
    private int messageId;
    private String title;
    private String content;
    private int priority;

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(Object obj) {
        if (obj instanceof NotificationMessageInfo) {
            NotificationMessageInfo messageInfo = (NotificationMessageInfo) obj;
            int priorityTgt = messageInfo.getPriority();
            // Negating the difference sorts by descending priority: with this priority at 3 and
            // the other at 1 the result is -2, so the 3 comes first. Objects of other types
            // compare as equal.
            return -(this.getPriority() - priorityTgt);
        }
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "NotificationMessageInfo{" +
                "messageId=" + messageId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", priority=" + priority +
                '}';
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
