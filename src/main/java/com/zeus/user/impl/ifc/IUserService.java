/*
 * Contract a channel implements so the SDK can log in, switch accounts, log out and call the
 * channel's extra features. Methods that take a listener report their result through it; the
 * others return nothing. isSupportMethod lets the caller ask before using a feature, and
 * UserServiceAdapter supplies a default for each method.
 */
package com.zeus.user.impl.ifc;

import com.zeus.core.impl.base.IService;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * A channel's user service ("user_service" in zeus_service_config), driven by UserServiceManager.
 */
public interface IUserService extends IService {

    void login(OnChannelLoginListener listener);

    void switchAccount(OnChannelLoginListener listener);

    void logout(OnChannelLogoutListener listener);

    void submitPlayerInfo(ExtraPlayerInfo data);

    void realNameCertification(OnChannelRealNameCertificationListener listener);

    void gameRecommend(OnGameRecommendCallback callback);

    void gameComment();

    void gameForum();

    void gameUpdate();

    void leisureGameSubject();

    /**
     * state is an opaque int handed to the channel; the adapter ignores it.
     */
    void reportGameState(int state);

    void sendGameInfo(int type, String info);

    void giveGold(String aid, int num, OnGiveGoldListener listener);

    void queryGold(String aid, String imei, OnQueryGoldListener listener);

    void exit();

    /**
     * Whether the channel supports the named method ("login", "userAuth", "logout", ...).
     */
    boolean isSupportMethod(String method);
}
