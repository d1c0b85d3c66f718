/*
 * Maps a resource id to its entry name through the application's Resources. An id that lookup
 * rejects, such as 0, gives the empty string in place of the NotFoundException, so callers can
 * treat "no name" as a plain value.
 */
package com.q1.sdk.utils;

import android.content.res.Resources;

import com.q1.sdk.core.SdkManager;

public class ResTransManager {
    /**
     * The entry name of a resource id, e.g. "btn_confirm_pay_bc_py05"; "" for an unknown id.
     */
    public static String getResName(int id) {
        try {
            return SdkManager.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
