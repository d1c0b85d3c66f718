/*
 * Plain result object that CallbackManager.dispatchFreeResult builds and passes to the game's
 * listener.
 */
package com.q1.sdk.bo;

/**
 * A pay result for the game: 0 paid, 1001 cancelled, 1002 not paid.
 */
public class FreeBo {
    public int code;
    public String message;
}
