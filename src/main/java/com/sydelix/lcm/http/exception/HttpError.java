/*
 * Carries only a message; HttpHelper and JsonCallBack create one for every failure.
 */
package com.sydelix.lcm.http.exception;

/**
 * A request that failed: an HTTP error status, a network failure or an unreadable answer.
 */
public class HttpError extends Exception {

    public HttpError(String message) {
        super(message);
    }
}
