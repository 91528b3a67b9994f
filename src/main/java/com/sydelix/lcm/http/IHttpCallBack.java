/*
 * HttpHelper calls exactly one of these per request, on the main thread.
 */
package com.sydelix.lcm.http;

import com.sydelix.lcm.http.exception.HttpError;

/**
 * The result of a request made by HttpHelper, given on the UI thread.
 */
public interface IHttpCallBack {

    void onSuccess(String response);

    void onFailure(HttpError error);
}
