/*
 * A single call starts a payment, and its end comes back through one of the callback's three
 * methods.
 */
package com.sydelix.alliance;

import android.content.Context;

/**
 * A channel's payment. params is the order as a JSON string.
 */
public interface IMobagePay {

    void pay(Context context, String params, MobagePayCallback callback);
}
