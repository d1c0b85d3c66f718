package com.q1.common.http.callback;

/**
 * Gets the raw body text, which is not passed through the parser.
 */
public abstract class StringResponseCallback extends ResponseCallback<String> {
}
