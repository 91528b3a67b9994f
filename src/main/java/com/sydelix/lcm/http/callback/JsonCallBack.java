/*
 * Turns a successful text answer into a JSONObject for subclasses. Text that does not parse as an
 * object goes to onFailure instead, so subclasses only ever see parsed objects.
 */
package com.sydelix.lcm.http.callback;

import com.sydelix.lcm.http.IHttpCallBack;
import com.sydelix.lcm.http.exception.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer as a JSON object. An answer that is not one is a failure.
 */
public abstract class JsonCallBack implements IHttpCallBack {

    @Override
    public void onSuccess(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            onFailure(new HttpError("not a JSON object: " + e.getMessage()));
            return;
        }
        onSuccess(json);
    }

    public abstract void onSuccess(JSONObject response);
}
