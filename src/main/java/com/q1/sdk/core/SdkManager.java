/*
 * One shared instance ties the SDK to the app. init stores the Application and config, which the
 * static getters return, and registers this object for activity lifecycle events. Resumed and
 * stopped events go on to SdkBizDataApi, and the other hooks do nothing. Action codes are reported
 * through ReportHelper as user_action events.
 */
package com.q1.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.q1.sdk.analytics.SdkBizDataApi;
import com.q1.sdk.config.UserConfig;
import com.q1.sdk.constant.ReportConstants;
import com.q1.sdk.helper.ReportHelper;
import com.q1.sdk.helper.ReportParamsBuilder;

/**
 * The SDK's start. init keeps the game's Application and UserConfig and registers the lifecycle
 * callbacks that report when a screen stops and returns.
 */
public class SdkManager implements Application.ActivityLifecycleCallbacks {
    private static final SdkManager sManager = new SdkManager();
    private Application application;
    private UserConfig config;
    /**
     * Changed only through its setter; no lifecycle hook here updates it.
     */
    private String topActivityId;

    public static SdkManager getInstance() {
        return sManager;
    }

    /**
     * Until this runs, getApplication and getConfig return null. A second call replaces both
     * values and registers this object with the given Application once more.
     */
    public void init(Application application, UserConfig config) {
        this.application = application;
        this.config = config;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static Application getApplication() {
        return sManager.application;
    }

    public static UserConfig getConfig() {
        return sManager.config;
    }

    /**
     * The tracker's track is uploadAction.
     */
    public static SdkManager getActionTracker() {
        return sManager;
    }

    public void track(String code) {
        uploadAction(code);
    }

    /**
     * Uploads an action code, e.g. "PY01", to the report server.
     */
    public void uploadAction(String code) {
        // Reports event user_action with params holding code, so "PY01" is sent as code=PY01.
        ReportHelper.report(ReportConstants.USER_ACTION, ReportParamsBuilder.create().put(ReportConstants.CODE, code).build());
    }

    public String getTopActivityId() {
        return topActivityId;
    }

    public void setTopActivityId(String topActivityId) {
        this.topActivityId = topActivityId;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Forwards the screen's return to the data reporter.
        SdkBizDataApi.onActivityResumed(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Forwards the screen's stop to the data reporter.
        SdkBizDataApi.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
