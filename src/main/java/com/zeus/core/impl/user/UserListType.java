/*
 * User list categories, each with a lowercase label that UserSourceManager writes to its log.
 */
package com.zeus.core.impl.user;

/**
 * 用户名单类型
 */
public enum UserListType {
    WHITELIST("whitelist"), BLACKLIST("blacklist"), NORMAL("normal");
    String label = "";

    UserListType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
