// Stand-in for the Baidu game SDK's sign-in and billing, which can't be had here. Not the real SDK:
// it shows no UI and talks to no server. Init and login answer 0 for a stand-in account; exit
// confirms at once; pay answers unpaid (-31). Only a test's own call may set another init, login
// or pay code, or fire the change-account and session-invalid listeners. Each call the game's code
// makes is written to calls, in order.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class BDGameSDK {

    public static final List<String> calls = new ArrayList<String>();
    public static Application application;
    public static int initCode = 0;
    public static int loginCode = 0;
    public static int payCode = -31;

    private static int accounts = 0;
    private static String loginUid;
    private static String loginAccessToken;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;

    public static void initApplication(Application app) {
        application = app;
        calls.add("initApplication");
    }

    public static void oldDKSdkSetting(String appId, String appKey) {
        calls.add("oldDKSdkSetting " + appId + " " + appKey);
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        calls.add("init " + setting.appID + " " + setting.appKey + " " + setting.domain + " " + setting.orientation);
        response.onResponse(initCode, initCode == 0 ? "init success" : "init failed", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
        calls.add("getAnnouncementInfo");
    }

    public static void login(Activity activity, IResponse<Void> response) {
        calls.add("login");
        if (loginCode == 0) {
            signIn();
        }
        response.onResponse(loginCode, loginCode == 0 ? "login success" : "login failed", null);
    }

    private static void signIn() {
        accounts++;
        loginUid = "standin-uid-" + accounts;
        loginAccessToken = "standin-token-" + accounts;
    }

    public static void queryLoginUserAuthenticateState(Activity activity, IResponse<Integer> response) {
        response.onResponse(0, "authenticated", 0);
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    /** What the float window does when the user changes account: 0 signs in another stand-in account. */
    public static void changeAccount(int resultCode) {
        if (resultCode == 0) {
            signIn();
        }
        changeAccountListener.onResponse(resultCode, "change account", null);
    }

    public static void sessionInvalid(int resultCode) {
        sessionInvalidListener.onResponse(resultCode, "session invalid", null);
    }

    public static void showFloatView(Activity activity) {
        calls.add("showFloatView");
    }

    public static void closeFloatView(Activity activity) {
        calls.add("closeFloatView");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void destroy() {
        calls.add("destroy");
    }

    public static void logout() {
        calls.add("logout");
        loginUid = null;
        loginAccessToken = null;
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        calls.add("gameExit");
        listener.onGameExit();
    }

    public static void pay(Activity activity, PayOrderInfo orderInfo, String notifyUrl, IResponse<PayOrderInfo> response) {
        calls.add("pay " + orderInfo);
        response.onResponse(payCode, payCode == 0 ? "paid" : "unpaid", orderInfo);
    }
}
