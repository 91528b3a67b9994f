/*
 * Connects the Alliance framework's login, account switch, logout, quit and payment calls to the
 * Baidu game SDK through one shared instance. onCreate reads ids and keys from the alliance XML
 * resource and starts SDK initialisation unless the manifest says it is already done, while
 * initial stores the listener and redirect URL. Login starts only when both isInit and
 * isInitSuccess are set, so whichever of initial and the init callback comes second calls doLogin.
 * Logins and stashed account switches reach the listener as a map of redirectUrl, token, uid,
 * https and from, and pay maps SDK result codes onto MobagePayCallback.
 */
package com.sydelix.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.sydelix.alliance.BaseMobageUtility;
import com.sydelix.alliance.IMobageAllianceMenubar;
import com.sydelix.alliance.IMobagePay;
import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLoginCompleteListener;
import com.sydelix.alliance.MobagePayCallback;
import com.sydelix.alliance.utils.AllianceMLog;
import com.sydelix.alliance.utils.MobageResource;
import com.sydelix.alliance.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Baidu Alliance
 */
public class BaiduUtility extends BaseMobageUtility implements
        IMobageAllianceMenubar, IMobagePay {
    private static final String TAG = "BaiduUtility";
    /**
     * Name of the XML start tag whose attributes hold the four credentials below; initParams stops
     * at the first tag with this name.
     */
    private static final String ALLIANCE_TAG = "baidu";

    /**
     * Attribute names read by initParams. The two old ones are optional and are passed to
     * oldDKSdkSetting only when both are present, while appid and appkey are both required before
     * init runs.
     */
    private static final String OLD_DU_APPID = "oldDkappid";
    private static final String OLD_DU_APPKEY = "oldDkappkey";
    private static final String BAIDU_APPID = "appid";
    private static final String BAIDU_APPKEY = "appkey";

    /**
     * Created on the first getInstance call and kept for the process, so all the state below lives
     * on this one object and outlasts any single activity.
     */
    private static BaiduUtility baiduUtility = null;
    private static final boolean mHasFloatbar = true;

    /**
     * Set by initial and called from the login success callback with the parameter map.
     */
    private MobageAllianceLoginCompleteListener mListener = null;
    /**
     * Copied into every login and account-switch parameter map under the key redirectUrl.
     */
    private String mRedirectUrl = null;
    /**
     * Filled by initParams from the alliance XML; each one stays null when its attribute is
     * absent.
     */
    private String mDkAppID = null;
    private String mDkAppKey = null;
    private String mBdAppID = null;
    private String mBdAppKey = null;

    /**
     * isInitSuccess is set when SDK init reports code 0 or the manifest flag says init already
     * happened, and isInit is set by initial. onCreate clears both, and login starts only once
     * both are true.
     */
    private boolean isInitSuccess = false;
    private boolean isInit = false;
    /**
     * Set when a baidu_splash_l or baidu_splash_p drawable loads, which makes showSplashDialog
     * show a splash after each successful login.
     */
    private boolean isShowLoginAfterSplash = false;
    /**
     * Both dialogs are created on first need and then reused; dialog offers a retry after a
     * cancelled login.
     */
    private LoginDialog dialog;
    private SplashDialog spalshDialog;

    /**
     * Parameters of an account switch made from the SDK's floating window. They are held until the
     * next initial call reports them instead of starting a fresh login, and that call clears them.
     */
    private HashMap<String, String> switchAccParams;

    private BaiduUtility() {
    }

    public static BaiduUtility getInstance() {
        if (null == baiduUtility) {
            baiduUtility = new BaiduUtility();
        }
        return baiduUtility;
    }

    @Override
    public void initial(Activity activity, String redirectUrl, MobageAllianceLoginCompleteListener listener) {
        AllianceMLog.i(TAG, "---initial---");

        // Marked before the checks below, so a later init success callback starts login even when
        // this call returns early.
        isInit = true;

        if (activity == null) {
            AllianceMLog.e(TAG, "activity is null!");
            return;
        } else {
            // A finishing activity is swapped for the framework's game activity before it is
            // recorded as current and used for login.
            if (activity.isFinishing()) {
                activity = MobageAlliance.getInstance().getGameActivity();
            }
            MobageAlliance.getInstance().setCurrentActivity(activity);
        }

        if (listener == null) {
            AllianceMLog.e(TAG, "listener is null!");
            return;
        } else {
            mListener = listener;
        }

        mRedirectUrl = redirectUrl;

        // Login happens here only when SDK init has already succeeded; otherwise it is left to the
        // init callback in initBDGameSDK.
        if (isInitSuccess && isInit) {
            // The SDK already logged in the switched account, so its stored params are reported
            // directly and doLogin is not called.
            if (switchAccParams != null) { //switch account
                listener.onLoginComplete(true, switchAccParams);
            } else {
                doLogin(activity);
            }
        }

        // Cleared whether or not it was delivered, so a stashed switch is reported at most once.
        switchAccParams = null;
    }

    /**
     * Scans the alliance XML to the first start tag named baidu and copies its four attributes
     * into the fields; getAttributeValue yields null for a missing attribute. On a parse or read
     * error it logs and returns, leaving the fields as they were.
     */
    private void initParams(Activity activity) {
        MobageResource.getInstance().initialize(activity);
        XmlResourceParser xrp = MobageResource.getInstance().getAllianceParser();

        try {
            // When no baidu tag exists, the loop ends at END_DOCUMENT and all four fields keep
            // their earlier values.
            while (xrp.getEventType() != (XmlResourceParser.END_DOCUMENT)) {
                if (xrp.getEventType() == (XmlResourceParser.START_TAG)) {
                    if (xrp.getName().equals(ALLIANCE_TAG)) {
                        mDkAppID = xrp.getAttributeValue(null, OLD_DU_APPID);
                        mDkAppKey = xrp.getAttributeValue(null, OLD_DU_APPKEY);
                        mBdAppID = xrp.getAttributeValue(null, BAIDU_APPID);
                        mBdAppKey = xrp.getAttributeValue(null, BAIDU_APPKEY);
                        break;
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            AllianceMLog.e(TAG, e.getMessage());
            return;
        } catch (IOException e) {
            AllianceMLog.e(TAG, e.getMessage());
            return;
        }

        AllianceMLog.i(TAG, "@old dkappid:" + mDkAppID);
        AllianceMLog.i(TAG, "@old dkappkey:" + mDkAppKey);
        AllianceMLog.i(TAG, "@appid:" + mBdAppID);
        AllianceMLog.i(TAG, "@appkey:" + mBdAppKey);
    }

    /**
     * 初始化百度SSO
     */
    private void initBDGameSDK(final Activity activity) {
        AllianceMLog.i(TAG, "----initBDGameSDK----");
        // 游戏init的第一步，其中利用BDGameSDKSetting.Orientation指定SDK屏幕方向
        if (mDkAppID != null && mDkAppKey != null) {
            // The old id and key are passed only when both are present, and they are independent
            // of the required pair checked below.
            BDGameSDK.oldDKSdkSetting(mDkAppID, mDkAppKey);
        }

        // Without both appid and appkey, init is skipped entirely, isInitSuccess stays false and
        // login never starts.
        if (mBdAppID != null && mBdAppKey != null) {

            int bdAppId = -1;
            try {
                bdAppId = Integer.valueOf(mBdAppID);
            } catch (Exception e) {
                AllianceMLog.e(TAG, e.getMessage());
            }

            final BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
            mBDGameSDKSetting.setAppID(bdAppId);
            mBDGameSDKSetting.setAppKey(mBdAppKey);
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);

            // The SDK orientation follows the activity's requested orientation: any of the three
            // portrait values gives PORTRAIT, and every other value, including unspecified or
            // sensor, gives LANDSCAPE.
            BDGameSDKSetting.Orientation orientation = BDGameSDKSetting.Orientation.LANDSCAPE;
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                orientation = BDGameSDKSetting.Orientation.PORTRAIT;
            }
            WindowManager windowManager = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));
            // The splash drawable name follows the current configuration instead; for example, a
            // landscape configuration looks for baidu_splash_l.
            String splashName = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "baidu_splash_l" : "baidu_splash_p";
            // The bitmap is only tested for null, to decide whether a post-login splash exists;
            // getIdentifier returns 0 when the drawable is missing.
            Bitmap bitmap = Utils.getImageFromRes(activity, activity.getResources().getIdentifier(splashName, "drawable", activity.getPackageName()), windowManager.getDefaultDisplay().getWidth());
            if (bitmap != null) {
                isShowLoginAfterSplash = true;
                AllianceMLog.i(TAG, "发现登录完成后的启屏图片：baidu_splash_l/baidu_splash_p");
            }

            mBDGameSDKSetting.setOrientation(orientation);
            AllianceMLog.i(TAG, "----BDGameSDK.init----");
            // init is posted to the UI thread, so its callback can arrive before or after initial;
            // that is why both paths check the two flags.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    BDGameSDK.init(activity, mBDGameSDKSetting, new IResponse<Void>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Void extraData) {
                            // Code 0 is success. Any other code shows a toast and finishes the
                            // activity, so the game does not go on without the SDK.
                            switch (resultCode) {
                                case 0:
                                    AllianceMLog.d(TAG, "BDGameSDK.INIT_SUCCESS");
                                    isInitSuccess = true;
                                    BDGameSDK.getAnnouncementInfo(activity);
                                    // isInitSuccess was just set, so this waits only on isInit; if
                                    // initial has not run yet, initial starts login later instead.
                                    if (isInitSuccess && isInit) {
                                        doLogin(activity);
                                    }
                                    break;
                                default:
                                    AllianceMLog.e(TAG, "BDGameSDK.INIT_FAIL! code: " + resultCode + ", desc: " + resultDesc);
                                    Toast.makeText(activity, "初始化失败", Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            AllianceMLog.e(TAG, "Please check alliance params!");
            return;
        }
    }

    /**
     * The dialog and its retry listener are built once, with the first activity passed in. Later
     * calls reshow that same dialog, and a click calls doLogin again.
     */
    private void showLoginDialog(final Activity activity) {
        if (dialog == null) {
            dialog = new LoginDialog(activity);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doLogin(activity);
                }
            });
        }
        dialog.show();
    }

    /**
     * One SplashDialog is reused. When a splash drawable was found, it shows for 3000 ms and is
     * then dismissed by a Handler bound to the calling thread's Looper.
     */
    private void showSplashDialog(final Activity activity) {
        if (spalshDialog == null) {
            spalshDialog = new SplashDialog(activity);
        }
        if (isShowLoginAfterSplash) {
            AllianceMLog.i(TAG, "--spalshDialog.show()-->" + isShowLoginAfterSplash);
            spalshDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AllianceMLog.i(TAG, "--dismissSplashDialog--");
                    dismissSplashDialog();
                }
            }, 3000);
        } else {
            AllianceMLog.i(TAG, "--没添加登陆完成后的闪屏不做展示-");
        }
    }

    private void dismissSplashDialog() {
        if (spalshDialog != null) {
            spalshDialog.dismiss();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Re-registers the account-switch and session-invalid listeners with the given activity on
     * every attempt, then starts the SDK login, whose result code picks one of three outcomes.
     */
    private void doLogin(final Activity activity) {
        AllianceMLog.i(TAG, "---doLogin---");

        // 设置切换账号的监听器
        setSuspendWindowChangeAccountListener(activity);
        // 设置session失效的监听器
        setSessionInvalidListener(activity);
        // 启动登录
        BDGameSDK.login(activity, new IResponse<Void>() {

            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Code 0 is success. Code -20 is a user cancel, which reopens the retry dialog,
                // and any other code only shows a toast with no retry prompt.
                switch (resultCode) {
                    case 0:
                        dismissDialog();
                        // 登录成功

                        showSplashDialog(activity);
                        // The login map is built inside this query's callback, so the listener
                        // hears of success only after the authentication-state reply; that reply's
                        // code and value are only logged and do not change the outcome.
                        BDGameSDK.queryLoginUserAuthenticateState(activity,
                                new IResponse<Integer>() {
                                    @Override
                                    public void onResponse(int resultCode,
                                                           String resultDesc, Integer extraData) {
                                        AllianceMLog.i(
                                                "queryLoginUserAuthenticateState",
                                                "resultCode" + resultCode + "=="
                                                        + extraData);
                                        String accessToken = BDGameSDK
                                                .getLoginAccessToken();
                                        String uid = BDGameSDK.getLoginUid();
                                        // The token is masked as *** in logs, so only whether it
                                        // is present shows.
                                        AllianceMLog.d(TAG, "accessToken: "
                                                + (accessToken != null ? "***" : null));
                                        AllianceMLog.d(TAG, "uid: " + uid);
                                        // app的登陆参数，主要包括: redirectUrl, token, uid, https, from等
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("redirectUrl", mRedirectUrl);
                                        params.put("token", accessToken);
                                        params.put("uid", uid);
                                        // https and from are fixed strings; account switches use
                                        // the same five keys and add isSwitchingAccount.
                                        params.put("https", "false");
                                        params.put("from", "weak");
                                        mListener.onLoginComplete(true, params);// 登陆成功回调
                                        // 百度SSO登陆成功后，显示浮标
                                        showMenubarOnUI(activity);
                                    }
                                });
                        break;
                    case -20:
                        // 用户取消登录
                        AllianceMLog.i(TAG, "取消登录");
                        AllianceMLog.i(TAG, "resultDesc:" + resultDesc);
                        Toast.makeText(activity, "取消登陆", Toast.LENGTH_SHORT).show();
                        showLoginDialog(activity);

                        break;
                    default:
                        AllianceMLog.e(TAG, "login fail! code: " + resultCode + ", desc: " + resultDesc + ", extra: " + extraData);
                        Toast.makeText(activity, "登录失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        // 登录失败
                        break;
                }
            }
        });

    }

    /**
     * 设置切换账号的监听器
     */
    private void setSuspendWindowChangeAccountListener(final Activity activity) {
        AllianceMLog.d(TAG, "=========" + activity.toString());
        // Code -20 (cancel) shows a toast, and -21 (failure) and 0 (success) only set a log
        // message. On 0 the new login is stored in switchAccParams and the logout listener fires;
        // the stored params are handed over by the next initial call.
        BDGameSDK.setSuspendWindowChangeAccountListener(activity, new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                AllianceMLog.i(TAG, "baidu switch account. resultCode: " + resultCode + "   resultDesc: " + resultDesc);
                String msg = "";
                if (resultCode == -20) {
                    Toast.makeText(activity, "取消切换账号。", Toast.LENGTH_LONG).show();
                } else if (resultCode == -21) {
                    msg = "switch account failed";
                    // 切换账号登陆失败
                } else if (resultCode == 0) {

                    msg = "switch account success";

                    // 用户切换账号，保存新的登录参数
                    String accessToken = BDGameSDK.getLoginAccessToken();
                    String uid = BDGameSDK.getLoginUid();
                    AllianceMLog.d(TAG, "accessToken: " + (accessToken != null ? "***" : null));
                    AllianceMLog.d(TAG, "uid: " + uid);
                    // Replaces any earlier switch that was not yet delivered, so only the latest
                    // account is kept.
                    switchAccParams = new HashMap<String, String>();
                    switchAccParams.put("redirectUrl", mRedirectUrl);
                    switchAccParams.put("token", accessToken);
                    switchAccParams.put("uid", uid);
                    switchAccParams.put("https", "false");
                    switchAccParams.put("from", "weak");
                    switchAccParams.put("isSwitchingAccount", "true");

                    Utils.callLogoutListener(true, null);//切换帐号也触发一次logout回调
                }
                AllianceMLog.d(TAG, msg);
            }
        });
    }

    /**
     * 设置session失效的监听器
     */
    private void setSessionInvalidListener(
            final Activity activity) {
        // Only code 0 from this listener fires the logout listener; other codes are only logged.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                AllianceMLog.e(TAG, "session invaild, code: " + resultCode);
                if (0 == resultCode) {
                    AllianceMLog.e(TAG, "session invaild, please relogin");
                    // 百度SSO的session失效，触发logout回调
                    Utils.callLogoutListener(true, null);
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        AllianceMLog.i(TAG, "onCreate");

        // Both flags are cleared, so each new onCreate waits for a fresh init result and a fresh
        // initial call before logging in.
        isInitSuccess = false;
        isInit = false;

        // Credentials must be read before either branch below, because initBDGameSDK uses the
        // fields this call fills.
        initParams(activity);

        boolean BAIDU_INIT_SUCCESS = false;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When BAIDU_INIT_SUCCESS is true, the SDK is taken as already initialised and init is
            // skipped. An absent key, or a manifest with no meta-data at all, reads as false.
            BAIDU_INIT_SUCCESS = appInfo.metaData != null && appInfo.metaData.getBoolean("BAIDU_INIT_SUCCESS");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AllianceMLog.i(TAG, "BAIDU_INIT_SUCCESS:" + BAIDU_INIT_SUCCESS);

        // On the manifest path no init callback runs, so login is started only by a later initial
        // call.
        if (BAIDU_INIT_SUCCESS) {
            isInitSuccess = true;
            AllianceMLog.i(TAG, "onCreate no need initBDGameSDK");
            BDGameSDK.getAnnouncementInfo(activity);
        } else {
            initBDGameSDK(activity);
        }

    }

    @Override
    public void onResume(Activity activity) {
        AllianceMLog.d(TAG, "onResume");
        // Forwarded only after init succeeds; before that, the SDK receives no resume or pause
        // calls.
        if (isInitSuccess) {
            BDGameSDK.onResume(activity);
        }
        AllianceMLog.d(TAG, "BDGameSDK.onResume");
    }

    @Override
    public void onPause(Activity activity) {
        AllianceMLog.d(TAG, "onPause");
        if (isInitSuccess) {
            BDGameSDK.onPause(activity);
        }
        AllianceMLog.d(TAG, "BDGameSDK.onPause");
    }

    @Override
    public void onStop(Activity activity) {
        AllianceMLog.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        AllianceMLog.d(TAG, "onDestroy");
        // Destroys the SDK whether or not init ever succeeded.
        BDGameSDK.destroy();
    }

    @Override
    public boolean logout(Activity activity) {
        AllianceMLog.e(TAG, "logout");
        BDGameSDK.logout();
        Utils.callLogoutListener(true, null);
        BDGameSDK.closeFloatView(activity);
        return true;
    }

    @Override
    public boolean hasMenubar() {
        return mHasFloatbar;
    }

    /**
     * Only logs; the float view is shown by showMenubarOnUI after a login and closed by logout,
     * exit and quit.
     */
    @Override
    public void showMenubar(Activity activity) {
        AllianceMLog.d(TAG, "showMenubar");
    }

    /**
     * Wrapped in runOnUiThread because it is called from the SDK's login callback chain.
     */
    private void showMenubarOnUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.showFloatView(activity);
            }
        });
    }

    @Override
    public void showMenubar(Activity activity, int mobageAllianceMenubarType) {
        AllianceMLog.d(TAG, "showMenubar");
    }

    @Override
    public void hideMenubar(Activity activity) {
        AllianceMLog.d(TAG, "hideMenubar");
    }

    /**
     * Once the SDK reports onGameExit, this closes the float view, finishes the game activity when
     * it differs from the current one, finishes the current one and kills the process.
     */
    public void exit(final Activity activity) {
        BDGameSDK.gameExit(activity, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                BDGameSDK.closeFloatView(activity);
                Activity currActivity = MobageAlliance.getInstance().getCurrentActivity();
                Activity gameActivity = MobageAlliance.getInstance().getGameActivity();

                if (gameActivity != currActivity) {
                    gameActivity.finish();
                }
                currActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Unlike exit, this leaves shutting down to the framework's quit listener. It returns true at
     * once, before the SDK callback runs.
     */
    @Override
    public boolean quit(final Activity activity) {
        BDGameSDK.gameExit(activity, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                BDGameSDK.closeFloatView(activity);
                Utils.callQuitListener();
            }
        });
        return true;
    }

    @Override
    public void pay(Context context, final String params, final MobagePayCallback callback) {
        PayOrderInfo orderInfo = buildOrderInfo(params);
        // A malformed order fails at once with 400 and never reaches the SDK.
        if (orderInfo == null) {
            if (callback != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("errMsg", "参数格式错误，因为json格式");
                JSONObject object = new JSONObject(map);
                callback.onFaild(400, params, object.toString());
            }
            return;
        }
        BDGameSDK.pay((Activity) context, orderInfo, null,
                new IResponse<PayOrderInfo>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, PayOrderInfo orderInfo) {
                        AllianceMLog.d(TAG, "result code: " + resultCode);
                        AllianceMLog.i(TAG, "resultDesc:" + resultDesc);
                        String resultStr;
                        JSONObject object;
                        Map<String, String> map;
                        // Mapping: 0 goes to onSuccess 200 and -30 to onCancel 500. Codes -31 and
                        // -32, and any other code, go to onFaild 400, even though -32 means the
                        // order was submitted with an unknown result.
                        switch (resultCode) {
                            case 0:
                                resultStr = "支付成功:" + resultDesc;
                                AllianceMLog.d(TAG, "resultStr : " + resultStr);
                                if (callback != null) {
                                    map = new HashMap<String, String>();
                                    map.put("errMsg", resultDesc);
                                    object = new JSONObject(map);
                                    callback.onSuccess(200, params, object.toString());
                                }
                                break;
                            case -30:
                                resultStr = "取消支付";
                                AllianceMLog.d(TAG, "resultStr : " + resultStr);
                                if (callback != null) {
                                    map = new HashMap<String, String>();
                                    map.put("errMsg", resultDesc);
                                    object = new JSONObject(map);
                                    callback.onCancel(500, params, object.toString());
                                }
                                break;
                            case -31:
                                resultStr = "支付失败：" + resultDesc;
                                AllianceMLog.d(TAG, "resultStr : " + resultStr);
                                if (callback != null) {
                                    map = new HashMap<String, String>();
                                    map.put("errMsg", resultDesc);
                                    object = new JSONObject(map);
                                    callback.onFaild(400, params, object.toString());
                                }
                                break;
                            case -32:
                                resultStr = "订单已经提交，支付结果未知";
                                AllianceMLog.d(TAG, "resultStr : " + resultStr);
                                if (callback != null) {
                                    map = new HashMap<String, String>();
                                    map.put("errMsg", resultDesc);
                                    object = new JSONObject(map);
                                    callback.onFaild(400, params, object.toString());
                                }
                                break;
                            default:
                                AllianceMLog.e(TAG, "error code: " + resultCode);
                                if (callback != null) {
                                    map = new HashMap<String, String>();
                                    map.put("errMsg", resultDesc);
                                    object = new JSONObject(map);
                                    callback.onFaild(400, params, object.toString());
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Builds the SDK order from the JSON string, using the current login uid as cpUid and a ratio
     * of 1, and returns null on any parse failure. For example,
     * {"cooperatorOrderSerial":"A1","productName":"Gems","totalPriceCent":"600"} gives a price of
     * 600 cents and extInfo "productName: Gems  totalAmount: 600".
     */
    private PayOrderInfo buildOrderInfo(final String params) {
        PayOrderInfo orderInfo = null;
        try {
            JSONObject data = new JSONObject(params);

            // A missing key throws JSONException, and a total price that is not a whole number
            // throws NumberFormatException; pay then reports 400. getString also accepts numeric
            // JSON values.
            String cpOrderId = data.getString("cooperatorOrderSerial");
            String goodsName = data.getString("productName");
            String totalAmount = data.getString("totalPriceCent");
            int ratio = 1;
            String extInfo = "productName: " + goodsName
                    + "  totalAmount: " + totalAmount;

            AllianceMLog.i(TAG, "params:" + params);
            AllianceMLog.d(TAG, "cpOrderId: " + cpOrderId);
            AllianceMLog.d(TAG, "goodsName: " + goodsName);
            AllianceMLog.d(TAG, "totalAmount: " + totalAmount);
            AllianceMLog.d(TAG, "extInfo: " + extInfo);

            orderInfo = new PayOrderInfo();
            orderInfo.setCooperatorOrderSerial(cpOrderId);
            orderInfo.setProductName(goodsName);
            orderInfo.setCpUid(BDGameSDK.getLoginUid());
            long priceCent = Long.parseLong(totalAmount);
            orderInfo.setTotalPriceCent(priceCent);
            orderInfo.setRatio(ratio);
            orderInfo.setExtInfo(extInfo);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            AllianceMLog.e(TAG, e.getMessage());
            orderInfo = null;
        }
        return orderInfo;
    }
}
