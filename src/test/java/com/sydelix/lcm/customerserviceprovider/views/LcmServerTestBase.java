package com.sydelix.lcm.customerserviceprovider.views;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydelix.lcm.base.utils.LCMBaseApi;
import com.sydelix.lcm.stub.LcmServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the customer-service server stand-in on a free loopback port and points the SDK at it. */
public abstract class LcmServerTestBase {
    protected LcmServer server;
    protected String base;
    protected ActivityController<LcmCustomMainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new LcmServer(0, Paths.get("stubs/lcm-server/faq.txt"));
        base = "http://127.0.0.1:" + server.port();
        LCMBaseApi.getInstance().setSdkBaseApi(base);
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected LcmCustomMainActivity open() {
        controller = Robolectric.buildActivity(LcmCustomMainActivity.class).setup();
        return controller.get();
    }

    /** Destroys and recreates the fragment's view, as its manager does when it detaches and attaches it. */
    protected void recreateView(Fragment fragment) {
        FragmentManager manager = controller.get().getSupportFragmentManager();
        manager.beginTransaction().detach(fragment).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(fragment).commit();
        manager.executePendingTransactions();
    }

    /** Runs the UI thread's work until the condition holds, for at most the given seconds. */
    protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
