/*
 * Drives BaiduUtility the way a game would, and checks each step against the calls recorded in
 * BDGameSDK.calls and the listener events it collects. setUp clears the BaiduUtility singleton,
 * resets the result codes BDGameSDK returns, and registers logout and quit listeners on
 * MobageAlliance. Each test therefore starts with no channel. Tests call onCreate before initial,
 * the order the channel needs in order to log in. They change the codes to steer the SDK towards
 * success, cancel or failure.
 */
package com.sydelix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;

import com.baidu.gamesdk.BDGameSDK;
import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLoginCompleteListener;
import com.sydelix.alliance.MobagePayCallback;
import com.sydelix.allianceutils.MobageAllianceApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The alliance channel as a game calls it: BaiduUtility over the Baidu SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaiduUtilityTest {
    private BaiduUtility baidu;
    /**
     * Logout and quit events, in the order they arrive.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The parameters of each completed login, one entry per onLoginComplete call.
     */
    private final List<HashMap<String, String>> logins = new ArrayList<HashMap<String, String>>();
    private final MobageAllianceLoginCompleteListener loginListener = new MobageAllianceLoginCompleteListener() {
        @Override
        public void onLoginComplete(boolean success, HashMap<String, String> params) {
            logins.add(params);
        }
    };
    private Activity game;

    @Before
    public void setUp() {
        // A new channel each test, as in a new process.
        ReflectionHelpers.setStaticField(BaiduUtility.class, "baiduUtility", null);
        baidu = BaiduUtility.getInstance();
        // Init and login succeed by default. Pay starts at -31, which the pay test maps to a
        // failure.
        BDGameSDK.calls.clear();
        BDGameSDK.initCode = 0;
        BDGameSDK.loginCode = 0;
        BDGameSDK.payCode = -31;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity that exit is expected to finish along with the front one.
        MobageAlliance.getInstance().setGameActivity(game);
        MobageAlliance.getInstance().setLogoutListener(new MobageAlliance.LogoutListener() {
            @Override
            public void onLogout(boolean success, String error) {
                events.add("logout " + success);
            }
        });
        MobageAlliance.getInstance().setQuitListener(new MobageAlliance.QuitListener() {
            @Override
            public void onQuit() {
                events.add("quit");
            }
        });
    }

    /**
     * onCreate must come first; initial then logs in with the given redirect URL and reports to
     * loginListener.
     */
    private void login() {
        baidu.onCreate(game);
        baidu.initial(game, "http://game.example/back", loginListener);
    }

    /**
     * The test application is a MobageAllianceApplication and has already handed itself to the
     * SDK. A second wrapper set to the same application leaves that unchanged.
     */
    @Test
    public void applicationStartHandsTheApplicationToTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MobageAllianceApplication);
        assertEquals(app, BDGameSDK.application);

        MobageAllianceApplication wrapper = new MobageAllianceApplication();
        wrapper.setApplication(app);
        wrapper.onCreate();
        assertEquals(app, BDGameSDK.application);
    }

    @Test
    public void onCreateInitsTheSdkWithTheAllianceParamsAndOrientation() {
        baidu.onCreate(game);
        // With the activity's default orientation the init call names LANDSCAPE; a sensor-portrait
        // request switches it to PORTRAIT.
        assertEquals("init 5732211 sampleAppKey0123456789 RELEASE LANDSCAPE", BDGameSDK.calls.get(0));
        assertTrue(BDGameSDK.calls.contains("getAnnouncementInfo"));
        assertFalse(BDGameSDK.calls.contains("login"));

        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        baidu.onCreate(game);
        assertTrue(BDGameSDK.calls.contains("init 5732211 sampleAppKey0123456789 RELEASE PORTRAIT"));

        // a game whose manifest declares no meta-data at all
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        BDGameSDK.calls.clear();
        baidu.onCreate(game);
        // Even without any meta-data, init still runs and with the same id.
        assertTrue(BDGameSDK.calls.get(0).startsWith("init 5732211"));
    }

    /**
     * With BAIDU_INIT_SUCCESS set, onCreate makes only the announcement call, yet initial still
     * logs in and onResume still reaches the SDK.
     */
    @Test
    public void manifestFlagSkipsInitAndLoginWaitsForInitial() {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putBoolean("BAIDU_INIT_SUCCESS", true);
        baidu.onCreate(game);
        assertEquals("[getAnnouncementInfo]", BDGameSDK.calls.toString());
        baidu.onResume(game);
        baidu.initial(game, "url", loginListener);
        assertEquals(1, logins.size());
        assertTrue(BDGameSDK.calls.contains("onResume"));
    }

    @Test
    public void failedInitToastsAndFinishes() {
        // An init code of -1 makes onCreate toast and finish the game. Afterwards neither login
        // nor onResume reaches the SDK.
        BDGameSDK.initCode = -1;
        baidu.onCreate(game);
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());

        baidu.initial(game, "url", loginListener);
        baidu.onResume(game);
        assertFalse(BDGameSDK.calls.contains("login"));
        assertFalse(BDGameSDK.calls.contains("onResume"));
    }

    @Test
    public void loginHandsTheAccountAndShowsTheFloatView() {
        // The login hands over the SDK's uid and token with the redirect URL, https set to false
        // and from set to "weak". isSwitchingAccount is absent on a first login.
        login();
        assertEquals(1, logins.size());
        HashMap<String, String> params = logins.get(0);
        assertEquals("http://game.example/back", params.get("redirectUrl"));
        assertEquals(BDGameSDK.getLoginUid(), params.get("uid"));
        assertEquals(BDGameSDK.getLoginAccessToken(), params.get("token"));
        assertEquals("false", params.get("https"));
        assertEquals("weak", params.get("from"));
        assertNull(params.get("isSwitchingAccount"));
        assertTrue(BDGameSDK.calls.contains("showFloatView"));
        assertEquals(game, MobageAlliance.getInstance().getCurrentActivity());
    }

    @Test
    public void cancelledLoginOffersToLogInAgain() {
        // Login code -20 is treated as a cancel: a toast and a LoginDialog appear, and no login is
        // reported yet.
        BDGameSDK.loginCode = -20;
        login();
        assertEquals("取消登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(logins.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());

        BDGameSDK.loginCode = 0;
        // The retry runs with login now succeeding. The main looper is idled so that work the
        // click posts has run before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedLoginOnlyToasts() {
        // Code -1 only toasts: no login reaches the game and no float view appears.
        BDGameSDK.loginCode = -1;
        login();
        assertEquals("登录失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(logins.isEmpty());
        assertFalse(BDGameSDK.calls.contains("showFloatView"));
    }

    @Test
    public void initialWithoutActivityOrListenerDoesNotLogIn() {
        baidu.onCreate(game);
        // A null activity or a null listener makes initial do nothing; the next full call still
        // logs in once.
        baidu.initial(null, "url", loginListener);
        baidu.initial(game, "url", null);
        assertFalse(BDGameSDK.calls.contains("login"));
        baidu.initial(game, "url", loginListener);
        assertEquals(1, logins.size());
    }

    @Test
    public void switchedAccountLogsOutAndIsHandedOnAtTheNextInitial() {
        login();
        String firstUid = BDGameSDK.getLoginUid();
        // An account change with code 0 logs the game out at once.
        BDGameSDK.changeAccount(0);
        assertEquals("[logout true]", events.toString());

        BDGameSDK.calls.clear();
        // The next initial hands over the new account without a fresh SDK login and marks it as a
        // switch. The initial after that logs in normally again, without the mark.
        baidu.initial(game, "http://game.example/back", loginListener);
        HashMap<String, String> params = logins.get(1);
        assertEquals("true", params.get("isSwitchingAccount"));
        assertEquals(BDGameSDK.getLoginUid(), params.get("uid"));
        assertFalse(firstUid.equals(params.get("uid")));
        assertFalse(BDGameSDK.calls.contains("login"));

        baidu.initial(game, "http://game.example/back", loginListener);
        assertTrue(BDGameSDK.calls.contains("login"));
        assertNull(logins.get(2).get("isSwitchingAccount"));

        // Code -21 adds no logout event.
        BDGameSDK.changeAccount(-21);
        assertEquals(1, events.size());
    }

    @Test
    public void expiredSessionLogsOut() {
        login();
        // Only session code 0 logs out; code 1 is ignored.
        BDGameSDK.sessionInvalid(1);
        assertTrue(events.isEmpty());
        BDGameSDK.sessionInvalid(0);
        assertEquals("[logout true]", events.toString());
    }

    @Test
    public void logoutLogsOutAndClosesTheFloatView() {
        login();
        // logout returns true, logs out of the SDK, closes the float view and tells the game's
        // listener.
        assertTrue(baidu.logout(game));
        assertTrue(BDGameSDK.calls.contains("logout"));
        assertTrue(BDGameSDK.calls.contains("closeFloatView"));
        assertEquals("[logout true]", events.toString());
    }

    @Test
    public void lifecycleReachesTheSdkAfterInit() {
        baidu.onCreate(game);
        baidu.onResume(game);
        baidu.onPause(game);
        baidu.onStop(game);
        baidu.onDestroy(game);
        // The first two recorded calls are init and the announcement request. onStop reaches no
        // SDK call, and onDestroy arrives as destroy.
        assertEquals("[onResume, onPause, destroy]", BDGameSDK.calls.subList(2, BDGameSDK.calls.size()).toString());
    }

    @Test
    public void menubarIsTheFloatView() {
        // hasMenubar is true, yet showing or hiding the menu bar calls nothing in the SDK.
        assertTrue(baidu.hasMenubar());
        baidu.showMenubar(game);
        baidu.showMenubar(game, 1);
        baidu.hideMenubar(game);
        assertTrue(BDGameSDK.calls.isEmpty());
    }

    @Test
    public void exitFinishesBothActivitiesAndKillsTheProcess() {
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        MobageAlliance.getInstance().setCurrentActivity(front);
        // exit on a front activity ends the SDK session, finishes both the front activity and the
        // game activity, and kills the process.
        baidu.exit(front);
        assertEquals("[gameExit, closeFloatView]", BDGameSDK.calls.toString());
        assertTrue(front.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitHandsOverToTheGame() {
        // quit makes the same SDK calls as exit but leaves finishing to the game's quit listener.
        assertTrue(baidu.quit(game));
        assertEquals("[gameExit, closeFloatView]", BDGameSDK.calls.toString());
        assertEquals("[quit]", events.toString());
        assertFalse(game.isFinishing());
    }

    @Test
    public void payMapsEachResultToItsCallback() {
        login();
        final List<String> results = new ArrayList<String>();
        MobagePayCallback callback = new MobagePayCallback() {
            @Override
            public void onSuccess(int code, String params, String result) {
                results.add("success " + code + " " + result);
            }

            @Override
            public void onCancel(int code, String params, String result) {
                results.add("cancel " + code + " " + result);
            }

            @Override
            public void onFaild(int code, String params, String result) {
                results.add("fail " + code + " " + result);
            }
        };
        // totalPriceCent 600 appears as 600x1 in the pay call, and the product name and amount are
        // echoed at its end.
        String order = "{\"cooperatorOrderSerial\":\"o-1\",\"productName\":\"Gems\",\"totalPriceCent\":600}";
        baidu.pay(game, order, callback);
        assertEquals("pay o-1 Gems 600x1 uid " + BDGameSDK.getLoginUid() + " (productName: Gems  totalAmount: 600)",
                BDGameSDK.calls.get(BDGameSDK.calls.size() - 1));
        BDGameSDK.payCode = 0;
        baidu.pay(game, order, callback);
        BDGameSDK.payCode = -30;
        baidu.pay(game, order, callback);
        BDGameSDK.payCode = -32;
        baidu.pay(game, order, callback);
        // The codes map as follows: -31 and -32 to fail 400 unpaid, 0 to success 200 paid, and -30
        // to cancel 500 unpaid.
        assertEquals("[fail 400 {\"errMsg\":\"unpaid\"}, success 200 {\"errMsg\":\"paid\"}, "
                + "cancel 500 {\"errMsg\":\"unpaid\"}, fail 400 {\"errMsg\":\"unpaid\"}]", results.toString());

        results.clear();
        BDGameSDK.calls.clear();
        // An order without cooperatorOrderSerial fails with 400 before any SDK call is made.
        baidu.pay(game, "{\"productName\":\"Gems\"}", callback);
        assertEquals("[fail 400 {\"errMsg\":\"参数格式错误，因为json格式\"}]", results.toString());
        assertTrue(BDGameSDK.calls.isEmpty());
    }
}
