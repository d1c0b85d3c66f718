/*
 * Holds the game's settings. appId, gameName and serverUrl are fixed by the constructor, while the
 * three flags start false and are set by chained setters.
 */
package com.q1.sdk.config;

/**
 * What the game sets at init. serverUrl is the base URL of every request the SDK makes.
 */
public class UserConfig {
    private final String appId;
    private final String gameName;
    private final String serverUrl;
    private boolean wechatPayFirst;
    private boolean showRecommend;
    private boolean couponEnabled;

    public UserConfig(String appId, String gameName, String serverUrl) {
        this.appId = appId;
        this.gameName = gameName;
        this.serverUrl = serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isWechatPayFirst() {
        return wechatPayFirst;
    }

    /**
     * Returns this so settings can chain, e.g. new UserConfig(id, name,
     * url).setWechatPayFirst(true).setCouponEnabled(true).
     */
    public UserConfig setWechatPayFirst(boolean wechatPayFirst) {
        this.wechatPayFirst = wechatPayFirst;
        return this;
    }

    public boolean isShowRecommend() {
        return showRecommend;
    }

    public UserConfig setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
        return this;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public UserConfig setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled;
        return this;
    }
}
