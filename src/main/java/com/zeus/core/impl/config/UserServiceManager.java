/*
 * Acts as a process-wide singleton that passes the game's account, certification, community and
 * gold requests to a channel user service. That service is looked up under the key "user_service",
 * and a DefaultUserService is used when no matching service is found. Most request methods post
 * their work to the main thread through ZeusSDK and delegate only if a service is held. The
 * isSupport checks, giveGold and queryGold run on the caller's thread instead. Login and account
 * switch share one pending-listener field, which the wrapped callback clears after the first
 * result. Real-name certification chooses between a stored result, the SDK's own certify flow and
 * the channel's flow, and on some paths it starts IndulgenceManager.
 */
package com.zeus.core.impl.config;

import android.widget.Toast;

import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.DefaultUserService;
import com.zeus.user.impl.ifc.IUserService;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelLogoutListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.OnGameRecommendCallback;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

public class UserServiceManager {
    private static final String TAG = "com.zeus.core.impl.config.UserServiceManager";
    /**
     * Holds the caller's listener for the login or account switch in progress. It is set on the
     * main thread when the request is made and reset to null once a success or failure has been
     * forwarded, so any later callback from the channel is only logged. A login or switch started
     * before the previous one returns replaces the stored listener, and the earlier caller then
     * gets no result.
     */
    private OnChannelLoginListener loginListener;
    /**
     * Assigned only in the constructor, where DefaultUserService is substituted if the registry
     * has no IUserService.
     */
    private IUserService userService;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes sure the constructor runs once, even when several threads call
     * getInstance.
     */
    private static abstract class InstanceHolder {
        static final UserServiceManager INSTANCE = new UserServiceManager();
    }

    public static UserServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Posts to the main thread and returns at once; the caller gets no indication of whether the
     * channel handled the request. gameForum, gameUpdate, leisureGameSubject, exit,
     * reportGameState and sendGameInfo follow the same pattern.
     */
    public void gameComment() {
        LogUtils.d(TAG, "[gameComment] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.gameComment();
                }
            }
        });
    }

    public void gameForum() {
        LogUtils.d(TAG, "[gameForum] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.gameForum();
                }
            }
        });
    }

    public void gameUpdate() {
        LogUtils.d(TAG, "[gameUpdate] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.gameUpdate();
                }
            }
        });
    }

    /**
     * Returns false at once when PlatformParams reports default parameters. Otherwise both channel
     * support for "userAuth" and the platform extra-auth flag must be true.
     */
    public boolean isUserAuthEnabled() {
        if (PlatformParams.isDefaultParams()) {
            return false;
        }
        return isSupportMethod("userAuth") && PlatformParams.isExtraAuthEnabled();
    }

    /**
     * True only when no certification is stored, the channel supports "realNameCertification" and
     * it also supports "selfRealNameCertification". For example, an already certified user gets
     * false whatever the channel supports.
     */
    public boolean isSupportCustomRealName() {
        boolean supported = !RealNameCertification.isRealNameCertified() && isSupportRealNameCertification() && isSupportMethod("selfRealNameCertification");
        LogUtils.d(TAG, "[isSupportCustomRealName] " + supported);
        return supported;
    }

    public boolean isSupportRealNameCertification() {
        boolean isSupportMethod = isSupportMethod("realNameCertification");
        LogUtils.d(TAG, "[isSupportRealNameCertification] " + isSupportMethod);
        return isSupportMethod;
    }

    public boolean isSupportRefreshToken() {
        return isSupportMethod("refreshToken");
    }

    public void leisureGameSubject() {
        LogUtils.d(TAG, "[leisureGameSubject] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.leisureGameSubject();
                }
            }
        });
    }

    /**
     * Keeps the registry entry only if it implements IUserService. A missing entry or one of
     * another type leaves the field null, and the following check then fills it with
     * DefaultUserService.
     */
    private UserServiceManager() {
        IService service = ServiceManager.getInstance().getService("user_service");
        LogUtils.d(TAG, "[UserService init] " + service);
        if (service instanceof IUserService) {
            this.userService = (IUserService) service;
        }
        if (this.userService == null) {
            this.userService = new DefaultUserService();
        }
    }

    /**
     * Shares loginListener with login, so the wrapper below forwards to whichever listener was
     * stored last. Unlike login, this call passes no second argument to runOnMainThread.
     */
    public void switchAccount(final OnChannelLoginListener onChannelLoginListener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.loginListener = onChannelLoginListener;
                    LogUtils.d(UserServiceManager.TAG, "[\u8c03\u7528\u6e20\u9053\u8d26\u53f7\u5207\u6362...] ");
                    UserServiceManager.this.userService.switchAccount(new OnChannelLoginListener() {
                        public void onLoginFailed(int i, String str) {
                            LogUtils.e(UserServiceManager.TAG, "[\u6e20\u9053\u8d26\u53f7\u5207\u6362\u8fd4\u56de\u5931\u8d25] code=" + i + " ,msg=" + str);
                            // The null check followed by the reset makes forwarding one-shot: a
                            // repeated onLoginFailed or onLoginSuccess after the first one is only
                            // logged.
                            if (UserServiceManager.this.loginListener != null) {
                                UserServiceManager.this.loginListener.onLoginFailed(i, str);
                                UserServiceManager.this.loginListener = null;
                            }
                        }

                        public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                            LogUtils.d(UserServiceManager.TAG, "[\u6e20\u9053\u8d26\u53f7\u5207\u6362\u8fd4\u56de\u6210\u529f] " + channelUserInfo);
                            if (UserServiceManager.this.loginListener != null) {
                                UserServiceManager.this.loginListener.onLoginSuccess(channelUserInfo);
                                UserServiceManager.this.loginListener = null;
                            }
                        }
                    });
                    return;
                }
                // Reached when no service is held; the caller's listener receives onLoginFailed
                // with code 302 instead of a channel result.
                OnChannelLoginListener listener = onChannelLoginListener;
                if (listener != null) {
                    listener.onLoginFailed(302, "UserService is null..");
                }
            }
        });
    }

    public void exit() {
        LogUtils.d(TAG, "[exit] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.exit();
                }
            }
        });
    }

    /**
     * Returns false when no service is held, so every isSupport check and each
     * realNameCertification branch treats a missing service as unsupported.
     */
    public boolean isSupportMethod(String str) {
        IUserService iUserService = this.userService;
        return iUserService != null && iUserService.isSupportMethod(str);
    }

    /**
     * Unlike the other posted calls, this one passes 2000 as a second argument to runOnMainThread.
     * The one-shot wrapper and the 302 fallback behave as in switchAccount.
     */
    public void login(final OnChannelLoginListener onChannelLoginListener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.loginListener = onChannelLoginListener;
                    LogUtils.d(UserServiceManager.TAG, "[\u8c03\u7528\u6e20\u9053\u8d26\u53f7\u767b\u5f55...] ");
                    UserServiceManager.this.userService.login(new OnChannelLoginListener() {
                        public void onLoginFailed(int i, String str) {
                            LogUtils.e(UserServiceManager.TAG, "[\u6e20\u9053\u8d26\u53f7\u767b\u5f55\u8fd4\u56de\u5931\u8d25] code=" + i + " ,msg=" + str);
                            if (UserServiceManager.this.loginListener != null) {
                                UserServiceManager.this.loginListener.onLoginFailed(i, str);
                                UserServiceManager.this.loginListener = null;
                            }
                        }

                        public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                            LogUtils.d(UserServiceManager.TAG, "[\u6e20\u9053\u8d26\u53f7\u767b\u5f55\u8fd4\u56de\u6210\u529f] " + channelUserInfo);
                            if (UserServiceManager.this.loginListener != null) {
                                UserServiceManager.this.loginListener.onLoginSuccess(channelUserInfo);
                                UserServiceManager.this.loginListener = null;
                            }
                        }
                    });
                    return;
                }
                OnChannelLoginListener listener = onChannelLoginListener;
                if (listener != null) {
                    listener.onLoginFailed(302, "UserService is null");
                }
            }
        }, 2000);
    }

    /**
     * Passes the caller's listener straight through, without the one-shot wrapper that login uses.
     * If no service is held, the listener is never called.
     */
    public void logout(final OnChannelLogoutListener onChannelLogoutListener) {
        LogUtils.d(TAG, "[logout] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.logout(onChannelLogoutListener);
                }
            }
        });
    }

    public void submitPlayerInfo(final ExtraPlayerInfo extraPlayerInfo) {
        LogUtils.d(TAG, "[submitPlayerInfo] " + extraPlayerInfo);
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.submitPlayerInfo(extraPlayerInfo);
                }
            }
        });
    }

    /**
     * The callback goes to the service unchanged; if no service is held, it is never invoked.
     */
    public void gameRecommend(final OnGameRecommendCallback onGameRecommendCallback) {
        LogUtils.d(TAG, "[gameRecommend] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.gameRecommend(onGameRecommendCallback);
                }
            }
        });
    }

    /**
     * The order of checks matters. A stored certification comes first and reports the stored age.
     * Next, missing channel support for "realNameCertification" fails with -2. Then support for
     * "selfRealNameCertification" selects the SDK's own certify flow. Otherwise the channel's flow
     * runs. refuseIfCustomRealName only takes effect on the self-certify branch.
     */
    public void realNameCertification(final OnRealNameCertificationListener listener, final boolean refuseIfCustomRealName) {
        LogUtils.d(TAG, "[realNameCertification] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (RealNameCertification.isRealNameCertified()) {
                    int age = RealNameCertification.getAge();
                    if (listener != null) {
                        listener.onCertificationSuccess(age);
                    }
                    // IndulgenceManager starts after the stored success is reported. The
                    // self-certify branch also starts it after either outcome, but the channel
                    // branch does not.
                    IndulgenceManager.start();
                } else if (!UserServiceManager.this.isSupportMethod("realNameCertification")) {
                    if (listener != null) {
                        listener.onCertificationFailed(-2);
                    }
                    LogUtils.e(UserServiceManager.TAG, "[realNameCertification not support] ");
                } else if (UserServiceManager.this.isSupportMethod("selfRealNameCertification")) {
                    // With refuseIfCustomRealName set and a custom real name already recorded,
                    // certification is refused with -3 instead of prompting again.
                    if (!refuseIfCustomRealName || !RealNameCertification.isCustomRealName()) {
                        // Passes false as certify's second argument. The wrapper forwards the
                        // result code unchanged and then starts IndulgenceManager whether
                        // certification succeeded or failed.
                        RealNameCertification.certify(new OnRealNameCertificationListener() {
                            public void onCertificationFailed(int i) {
                                if (listener != null) {
                                    listener.onCertificationFailed(i);
                                }
                                IndulgenceManager.start();
                            }

                            public void onCertificationSuccess(int i) {
                                if (listener != null) {
                                    listener.onCertificationSuccess(i);
                                }
                                IndulgenceManager.start();
                            }
                        }, false);
                    } else if (listener != null) {
                        listener.onCertificationFailed(-3);
                    }
                } else if (UserServiceManager.this.userService == null) {
                    if (listener != null) {
                        listener.onCertificationFailed(-1);
                    }
                    LogUtils.e(UserServiceManager.TAG, "[realNameCertification UserService is null] ");
                } else {
                    // Each channel callback posts again to the main thread, where a short Toast is
                    // shown and then the listener is notified. The channel's failure carries no
                    // code, so -1 is reported.
                    UserServiceManager.this.userService.realNameCertification(new OnChannelRealNameCertificationListener() {
                        public void onCertificationFailed() {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ZeusSDK.getInstance().getContext(), "\u5b9e\u540d\u8ba4\u8bc1\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                    if (listener != null) {
                                        listener.onCertificationFailed(-1);
                                    }
                                }
                            });
                        }

                        public void onCertificationSuccess(final int i) {
                            // Saves the certified flag and age before the Toast and listener run.
                            // For example, a channel result of 18 calls saveAge(18) and then
                            // onCertificationSuccess(18).
                            RealNameCertification.saveCertified(true);
                            RealNameCertification.saveAge(i);
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ZeusSDK.getInstance().getContext(), "\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f", Toast.LENGTH_SHORT).show();
                                    if (listener != null) {
                                        listener.onCertificationSuccess(i);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public void reportGameState(final int i) {
        LogUtils.d(TAG, "[reportGameState] " + i);
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.reportGameState(i);
                }
            }
        });
    }

    public void sendGameInfo(final int i, final String str) {
        LogUtils.d(TAG, "[sendGameInfo] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                if (UserServiceManager.this.userService != null) {
                    UserServiceManager.this.userService.sendGameInfo(i, str);
                }
            }
        });
    }

    /**
     * Not posted: this runs on the caller's thread. With no service held, it fails at once with
     * -2.
     */
    public void giveGold(String str, int i, OnGiveGoldListener onGiveGoldListener) {
        if (this.userService != null) {
            this.userService.giveGold(str, i, onGiveGoldListener);
        } else if (onGiveGoldListener != null) {
            onGiveGoldListener.onFailed(-2, "[give gold failed] channel plugin is null");
        }
    }

    /**
     * Same as giveGold: it runs on the caller's thread and fails with -2 when no service is held.
     */
    public void queryGold(String str, String str2, OnQueryGoldListener onQueryGoldListener) {
        if (this.userService != null) {
            this.userService.queryGold(str, str2, onQueryGoldListener);
        } else if (onQueryGoldListener != null) {
            onQueryGoldListener.onFailed(-2, "[query gold failed] channel plugin is null");
        }
    }
}
