/*
 * Result holder that HttpConnectionImpl fills and HttpExecute reads to choose between success and
 * failure.
 */
package com.q1.common.http.entity;

/**
 * Status code and body text of a finished request; code -1 means the connection failed, and body
 * then holds the error message.
 */
public class HttpResponse {
    public int code;
    public String body;
}
