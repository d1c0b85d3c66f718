/*
 * Holds the action code shared by the SDK's reports.
 */
package com.q1.sdk.constant;

public class CommConstants {
    /**
     * Uploaded after every scene code and whenever a screen stops.
     */
    public static final String USER_ACTION_CODE = "UA00";
}
