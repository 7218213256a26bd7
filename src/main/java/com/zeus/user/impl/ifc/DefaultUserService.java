package com.zeus.user.impl.ifc;

/**
 * Used when no channel user service is configured: it supports nothing, so login falls back to the
 * SDK's own guest login.
 */
public class DefaultUserService extends UserServiceAdapter {
}
