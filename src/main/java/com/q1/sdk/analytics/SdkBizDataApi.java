/*
 * Reports user actions through SdkManager.uploadAction. View ids carrying a "_bc_" segment become
 * action codes for clicks and finished SeekBar drags. Activity stop and resume calls report when
 * the user leaves a screen and returns to it. onActivityStopped records only the stopped
 * activity's class. onActivityResumed reports only if that same class is recorded, and then clears
 * the record. So a resume of a different class, or a second resume, reports nothing. The two
 * adapter-view track methods only write to the log.
 */
package com.q1.sdk.analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.q1.sdk.constant.CommConstants;
import com.q1.sdk.core.SdkManager;
import com.q1.common.util.CommLogUtils;
import com.q1.sdk.utils.ResTransManager;

import java.util.HashMap;

public class SdkBizDataApi {
    /**
     * Maps an activity class to its last lifecycle state; both lifecycle methods clear it, so it
     * holds at most one entry.
     */
    private static HashMap<Class, String> activityStatus = new HashMap<>();
    private static String TAG = "SdkBizDataApi";

    /**
     * view的ID转换成action
     * id例如new_bsdk_rg1_radio_bc_ch01 ==》CH01
     */
    public static String getActionCode(int id){
        // An empty result means "do not report"; trackViewOnClick checks for it.
        String clickCode = "";
        String viewId = ResTransManager.getResName(id);

        if(!TextUtils.isEmpty(viewId) && viewId.contains("_bc_")){
            String[] viewIdsplit = viewId.split("_bc_");
            // The text after the last "_bc_" is used, e.g. "a_bc_b_bc_x1" gives "X1". split drops
            // trailing empty strings, so "btn_bc_" yields "BTN".
            clickCode = viewIdsplit[viewIdsplit.length - 1].toUpperCase();
        }else{
            CommLogUtils.w("uploadSdkActions" + " 当前view的id["+viewId+"]不符合上报id的规则【xx_xxx_bc_LA01】，请检查。");
        }
        return clickCode;
    }

    /**
     * activity resume时，若该activity之前处于stop状态则上报
     */
    public static void onActivityResumed(Activity activity) {
        if (activityStatus.containsKey(activity.getClass())) {
            String status = activityStatus.get(activity.getClass());
            CommLogUtils.d(TAG + "onActivityResumed status::" + status);
            if ("onActivityStopped".equals(status)) {
                //activity切换到前台，然后上报
                String topActivityId = SdkManager.getInstance().getTopActivityId();
                if(!TextUtils.isEmpty(topActivityId)){
                    SdkManager.getInstance().uploadAction(topActivityId + "01");
                    SdkManager.getInstance().uploadAction(CommConstants.USER_ACTION_CODE);
                }
            }
        }
        // The record is cleared on every resume, whether or not anything was reported.
        activityStatus.clear();
    }
    public static void trackAdapterView(AdapterView<?> parent, View view, int position) {
        CommLogUtils.e("trackAdapterView，上报 position = " + position);
    }

    public static void trackAdapterViewGroup(AdapterView<?> parent, View view, int groupPosition, int childPosition) {
        CommLogUtils.e("trackAdapterView，上报 groupPosition = " + groupPosition + "; childPosition = " + childPosition);
    }
    /**
     * activity stop
     */
    public static void onActivityStopped(Activity activity) {
        CommLogUtils.d(TAG + "onActivityStopped status::" + activity);
        //离开activity时上报
        SdkManager.getInstance().uploadAction(CommConstants.USER_ACTION_CODE);
        activityStatus.clear();
        activityStatus.put(activity.getClass(), "onActivityStopped");
    }

    /**
     * Wraps a game's SeekBar listener, so that a finished drag uploads the bar's action code.
     */
    public static SeekBar.OnSeekBarChangeListener trackSeekBar(SeekBar.OnSeekBarChangeListener listener) {
        // The wrapped listener may be null; the wrapper checks it before each forward.
        return new SeekBarTrackingListener(listener);
    }

    /**
     * 点击上报
     */
    protected static void trackViewOnClick(View view) {
        if (null == view) {
            CommLogUtils.e("点击的view为空，请检查");
            return;
        }
        //view的ID转换成action
        String clickCode = getActionCode(view.getId());
        if (!TextUtils.isEmpty(clickCode)) {
            //点击上报
            SdkManager.getInstance().uploadAction(clickCode);
        }
    }
}
