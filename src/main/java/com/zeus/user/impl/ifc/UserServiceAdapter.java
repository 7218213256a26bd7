/*
 * Implements each IUserService method so a channel subclass overrides only what it supports.
 * Methods with a listener answer it at once, on the calling thread, before returning; the rest
 * return without doing anything. isSupportMethod returns false for every name, so a caller sees no
 * feature as supported until a subclass overrides it.
 */
package com.zeus.user.impl.ifc;

import android.content.Context;

import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * Base of a channel's user service: a channel overrides what it supports, everything else does
 * nothing, and calls that wait for an answer are answered as not supported (-1).
 */
public abstract class UserServiceAdapter implements IUserService {

    /**
     * Empty, so a channel with nothing to set up needn't override init.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void login(OnChannelLoginListener listener) {
        // A null listener is allowed: the call then does nothing and throws nothing.
        if (listener != null) {
            listener.onLoginFailed(-1, "not support");
        }
    }

    @Override
    public void switchAccount(OnChannelLoginListener listener) {
        if (listener != null) {
            listener.onLoginFailed(-1, "not support");
        }
    }

    @Override
    public void logout(OnChannelLogoutListener listener) {
        if (listener != null) {
            listener.onLogoutFailed(-1, "not support");
        }
    }

    @Override
    public void submitPlayerInfo(ExtraPlayerInfo data) {
    }

    @Override
    public void realNameCertification(OnChannelRealNameCertificationListener listener) {
        if (listener != null) {
            // This listener takes no code, so this failure carries no -1.
            listener.onCertificationFailed();
        }
    }

    @Override
    public void gameRecommend(OnGameRecommendCallback callback) {
    }

    @Override
    public void gameComment() {
    }

    @Override
    public void gameForum() {
    }

    @Override
    public void gameUpdate() {
    }

    @Override
    public void leisureGameSubject() {
    }

    @Override
    public void reportGameState(int state) {
    }

    @Override
    public void sendGameInfo(int type, String info) {
    }

    @Override
    public void giveGold(String aid, int num, OnGiveGoldListener listener) {
        if (listener != null) {
            listener.onFailed(-1, "not support");
        }
    }

    @Override
    public void queryGold(String aid, String imei, OnQueryGoldListener listener) {
        if (listener != null) {
            listener.onFailed(-1, "not support");
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean isSupportMethod(String method) {
        // A subclass that overrides a feature but not this still reports it unsupported, so the
        // two have to be kept in step.
        return false;
    }
}
