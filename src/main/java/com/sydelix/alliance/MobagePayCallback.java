/*
 * Each outcome has its own method, so a caller tells them apart by which one runs rather than by
 * the code.
 */
package com.sydelix.alliance;

/**
 * The result of a payment: a status code, the params given to pay, and a JSON message.
 */
public interface MobagePayCallback {

    void onSuccess(int code, String params, String result);

    void onCancel(int code, String params, String result);

    void onFaild(int code, String params, String result);
}
