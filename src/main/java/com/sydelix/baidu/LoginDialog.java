/*
 * Builds an alert with fixed Chinese text; it has no button until setOnClickListener is called,
 * and setCancelable(false) keeps back presses from closing it.
 */
package com.sydelix.baidu;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shown after the user cancels the Baidu login. Its button runs the listener given to
 * setOnClickListener, which starts the login again.
 */
public class LoginDialog extends AlertDialog {

    public LoginDialog(Context context) {
        super(context);
        setMessage("请登录后进入游戏");
        setCancelable(false);
    }

    public void setOnClickListener(OnClickListener listener) {
        setButton(BUTTON_POSITIVE, "登录", listener);
    }
}
