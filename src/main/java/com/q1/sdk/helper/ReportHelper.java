/*
 * Posts analytics events to the server's "/report" path and ignores every answer except failures,
 * which are logged. report copies the caller's map and adds the event name and app id.
 * createParams builds the common msg and code pair through ReportParamsBuilder so that callers can
 * pass it straight to report.
 */
package com.q1.sdk.helper;

import com.q1.common.http.callback.StringResponseCallback;
import com.q1.common.http.helper.HttpHelper;
import com.q1.common.util.CommLogUtils;
import com.q1.sdk.constant.ReportConstants;
import com.q1.sdk.core.SdkManager;
import com.q1.sdk.utils.Q1Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts events to the report server; the answer is only logged when it is an error.
 */
public class ReportHelper {
    /**
     * The callback holds no state, so one static instance serves every report, including several
     * in flight at once.
     */
    private static final StringResponseCallback sCallback = new StringResponseCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String s) {
        }

        @Override
        public void onFailure(int errCode, Throwable throwable) {
            CommLogUtils.e("report failed: " + errCode + " " + throwable.getMessage());
        }

        @Override
        public void onFinish() {
        }
    };

    public static void report(String event, Map<String, Object> params) {
        // The copy keeps the caller's key order and leaves the caller's map unchanged. The two
        // keys put next are added last and replace any caller value under the same key.
        Map<String, Object> body = new LinkedHashMap<>(params);
        body.put(ReportConstants.EVENT, event);
        body.put(ReportConstants.APP_ID, Q1Utils.getAppId());
        HttpHelper.getInstance().execute("post", SdkManager.getConfig().getServerUrl() + "/report", body, null, sCallback);
    }

    public static Map<String, Object> createParams(String msg, int code) {
        // The map holds msg first and then code, in insertion order. A repeated call builds a new
        // map each time.
        return ReportParamsBuilder.create().put(ReportConstants.MSG, msg).put(ReportConstants.CODE, code).build();
    }
}
