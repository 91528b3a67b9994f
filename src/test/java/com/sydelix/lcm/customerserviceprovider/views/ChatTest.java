/*
 * Runs the chat tab of LcmCustomMainActivity against the test server from LcmServerTestBase and
 * checks what the message list shows. The helpers read the list through its adapter. The waitFor
 * predicates poll that adapter, because loading, sending and uploading finish on other threads.
 * The API base is switched to an unreachable address to force a send failure, then restored.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydelix.lcm.base.utils.LCMBaseApi;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.photopicker.activity.PhotoPickerActivity;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListView;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The chat tab of the customer-service screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends LcmServerTestBase {
    private LcmCustomMainActivity activity;
    private ListView list;

    private void openChat() {
        activity = open();
        // The message list sits inside a MessageListView; the tests work on its inner ListView.
        list = ((MessageListView) activity.findViewById(Res.getId(activity, "chat_msg_list"))).getListView();
    }

    private ListAdapter adapter() {
        return list.getAdapter();
    }

    private ChatBean.ChatListBean item(int position) {
        return (ChatBean.ChatListBean) adapter().getItem(position);
    }

    private ChatBean.ChatListBean last() {
        return item(adapter().getCount() - 1);
    }

    /**
     * Builds a fresh row view with no recycled view, so each call reflects the item's current
     * state.
     */
    private View row(int position, String view) {
        return adapter().getView(position, null, list).findViewById(Res.getId(activity, view));
    }

    /**
     * A predicate for waitFor that is true once the adapter holds exactly n items.
     */
    private Callable<Boolean> count(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter().getCount() == n;
            }
        };
    }

    /**
     * A predicate on the status of the newest item. As the tests below expect, the status is 1
     * while sending, 0 once confirmed and 2 after a failure.
     */
    private Callable<Boolean> lastStatus(final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last().getStatus() == status;
            }
        };
    }

    /**
     * Types into the input field and taps send, the same path a user takes.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(Res.getId(activity, "content"))).setText(text);
        activity.findViewById(Res.getId(activity, "send")).performClick();
    }

    @Test
    public void historyPagesBackAndPollsWithTimeLabels() throws Exception {
        long start = System.currentTimeMillis() / 1000 - 7200;
        for (int i = 1; i <= 12; i++) {
            // a gap of over ten minutes before message 8
            server.add(i % 2, 0, "m" + i, start + i * 60 + (i >= 8 ? 601 : 0));
        }
        openChat();
        // The first page holds the newest ten of the twelve messages, m3 to m12.
        waitFor(10, count(10));
        assertEquals("m3", item(0).getContent());
        assertEquals("m12", last().getContent());
        List<Integer> timed = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            if (row(i, "lcm_chat_time").getVisibility() == View.VISIBLE) {
                timed.add(item(i).getId());
            }
        }
        // A time label shows on the first row and after the long gap. Message 7 is at start+420
        // and message 8 at start+480+601, a gap of 661 s, while all other neighbours are 60 s
        // apart.
        assertEquals("[3, 8]", timed.toString());

        // The pull-to-refresh listener is read from the layout's mListener field and called
        // directly, which loads the two older messages.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.findViewById(Res.getId(activity, "chat_msg_list")), "mListener");
        pull.onRefresh();
        waitFor(10, count(12));
        assertEquals("m1", item(0).getContent());

        recreateView(activity.mChatFragment); // keeps its messages and fetches none twice
        server.add(1, 0, "agent reply", System.currentTimeMillis() / 1000);
        // A message added to the server later is picked up by polling, so the wait is longer here.
        waitFor(15, count(13));
        assertEquals("m1", item(0).getContent());
        assertEquals("agent reply", last().getContent());
    }

    @Test
    public void sentTextShowsAtOnceThenTakesTheServersIdAndResendsOnFailure() throws Exception {
        openChat();
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter() != null;
            }
        });
        synchronized (server) { // the server stores nothing until this block ends
            send("hello");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("hello", last().getContent());
            // Status 1 and the sending spinner show before the server answers.
            assertEquals(1, last().getStatus());
            assertEquals(View.VISIBLE, row(0, "lcm_chat_sending").getVisibility());
        }
        waitFor(10, lastStatus(0));
        // Once confirmed, the item takes the server's id, 1 for the first message.
        assertEquals(1, last().getId());

        send("   ");
        shadowOf(Looper.getMainLooper()).idle();
        // A message of only spaces is not added.
        assertEquals(1, adapter().getCount());

        // Port 1 on the loopback address cannot take the send, so the message ends in status 2
        // with its resend button shown.
        LCMBaseApi.getInstance().setSdkBaseApi("http://127.0.0.1:1");
        send("lost");
        waitFor(10, lastStatus(2));
        assertEquals(View.VISIBLE, row(1, "lcm_chat_resend").getVisibility());

        LCMBaseApi.getInstance().setSdkBaseApi(base);
        synchronized (server) { // a poll while the resend waits still starts after the last confirmed id
            ShadowLog.clear();
            row(1, "lcm_chat_resend").performClick();
            waitFor(15, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return polled() != null;
                }
            });
            assertTrue(polled(), polled().contains("/cs/list?position=1&"));
        }
        waitFor(10, lastStatus(0));
        assertEquals("lost", last().getContent());
        // The resent message takes id 2, after the first message.
        assertEquals(2, last().getId());
    }

    /**
     * Returns the first logged /cs/list request under the LcmChatFragment tag, or null. The
     * ShadowLog.clear before the resend limits this to new requests.
     */
    private static String polled() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LcmChatFragment")) {
            if (item.msg.startsWith("api: ") && item.msg.contains("/cs/list")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void pickedImageIsUploadedAndShownByItsKey() throws Exception {
        openChat();
        File png = File.createTempFile("picked", ".png");
        // A real 40 by 30 PNG, so that the stored bytes can be compared.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = Files.readAllBytes(png.toPath());

        activity.findViewById(Res.getId(activity, "send_image")).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());

        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.intent.getAction());
        // The picker gets the file back as the system chooser's result, then finishes with
        // RESULT_OK.
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is passed on to the chat activity, which uploads the image.
        shadowOf(activity).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter().getCount() == 1 && last().getStatus() == 0;
            }
        });
        assertEquals(1, last().getContentType());
        // An image message has content type 1 and the server's key img1 as its content.
        assertEquals("img1", last().getContent());
        assertEquals(View.VISIBLE, row(0, "lcm_chat_image").getVisibility());
        File stored = File.createTempFile("stored", ".png");
        Files.copy(new URL(LcmChatFragment.picUrlPrefix + "img1").openStream(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The file downloaded through picUrlPrefix plus the key matches the picked bytes.
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));

        // After the activity is torn down, a reopened chat loads the image row from history, and
        // its drawable is 40 wide.
        controller.pause().stop().destroy();
        openChat();
        waitFor(10, count(1));
        final ImageView image = (ImageView) row(0, "lcm_chat_image");
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void gameHearsTheChatPauseAndResume() {
        final List<String> heard = new ArrayList<String>();
        CustomerServiceProvider.getInstance(null).setLifeCycleListener(new CustomerServiceProvider.LifeCycleListener() {
            @Override
            public void onPause(Activity activity) {
                heard.add("pause");
            }

            @Override
            public void onResume(Activity activity) {
                heard.add("resume");
            }
        });
        openChat();
        controller.pause().resume();
        // The listener is cleared so that later tests hear nothing.
        CustomerServiceProvider.getInstance(null).setLifeCycleListener(null);
        // Opening the chat counts as the first resume, followed by the controller's pause and
        // resume.
        assertEquals("[resume, pause, resume]", heard.toString());
    }
}
