package com.sydelix.lcm.customerserviceprovider.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The customer-service screen, its tabs, the FAQ and the FAQ's web page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceScreenTest extends LcmServerTestBase {

    @Test
    public void tabsAndPagesMoveTogether() {
        LcmCustomMainActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(Res.getId(activity, "easy_vp"));
        LcmTabLayout tabLayout = (LcmTabLayout) activity.findViewById(Res.getId(activity, "custom_tl_tabs"));
        LinearLayout tabs = tabLayout.tabsContainer;
        assertEquals("FAQ", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("manual", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());

        activity.findViewById(Res.getId(activity, "lcm_close")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenCloses() {
        open();
        controller.recreate();
        assertTrue(controller.get().isFinishing());
        controller = null;
    }

    @Test
    public void faqListsTheSelectedCategoryAndOpensQuestionsAndLinks() throws Exception {
        final LcmCustomMainActivity activity = open();
        final TagGroup tags = (TagGroup) activity.findViewById(Res.getId(activity, "lcm_faq_tagGroup"));
        final ListView list = (ListView) activity.findViewById(Res.getId(activity, "faq_lv_content"));
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getChildCount() == 3 && list.getAdapter() != null;
            }
        });
        assertTrue(tags.getTagAt(0).isSelected());
        assertEquals(questions(tags.getTagAt(0).getText().toString()), list.getAdapter().getCount());

        int account = 0;
        while (!tags.getTagAt(account).getText().toString().equals("Account")) {
            account++;
        }
        int other = (account + 1) % 3;
        tags.getTagAt(other).performClick();
        assertTrue(tags.getTagAt(other).isSelected());
        assertFalse(tags.getTagAt(account).isSelected());
        assertEquals(questions(tags.getTagAt(other).getText().toString()), list.getAdapter().getCount());

        tags.getTagAt(account).performClick();
        View row = list.getAdapter().getView(0, null, list);
        TextView question = (TextView) row.findViewById(Res.getId(activity, "lcm_faq_question_tv"));
        assertEquals("How do I change my password?", question.getText().toString());
        click(question);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LcmWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/faq/1.html", page.getStringExtra("url"));
        assertEquals("How do I change my password?", page.getStringExtra("title"));

        TextView answer = (TextView) row.findViewById(Res.getId(activity, "lcm_faq_answer_tv"));
        assertTrue(answer.getText().toString().startsWith("Open Settings and choose Password."));
        click(answer);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(base + "/faq/2.html", link.getStringExtra("url"));
        assertEquals("password reset", link.getStringExtra("title"));

        final ListAdapter shown = list.getAdapter();
        recreateView(activity.mCustomFaqFragment); // fetches again and shows the same categories
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != shown;
            }
        });
        assertEquals(3, tags.getChildCount());
        assertTrue(tags.getTagAt(0).isSelected());
        assertEquals(questions(tags.getTagAt(0).getText().toString()), list.getAdapter().getCount());
    }

    private static int questions(String category) {
        return category.equals("Game") ? 1 : 2;
    }

    private static void click(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void failedFaqFetchIsLogged() throws Exception {
        server.stop();
        LcmCustomMainActivity activity = open();
        waitFor(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LcmCustomFaqFragment")) {
                    if (item.type == Log.ERROR && item.msg.contains("HttpError")) {
                        return true;
                    }
                }
                return false;
            }
        });
        TagGroup tags = (TagGroup) activity.findViewById(Res.getId(activity, "lcm_faq_tagGroup"));
        assertEquals(0, tags.getChildCount());
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndFollowsProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LcmWebViewActivity.class)
                .putExtra("url", base + "/faq/1.html").putExtra("title", "Question");
        LcmWebViewActivity activity = Robolectric.buildActivity(LcmWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(Res.getId(activity, "lcm_web_view"));
        assertEquals("Question", activity.mTitle.getText().toString());
        assertEquals(base + "/faq/1.html", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, activity.mProgressBar.getProgress());
        assertEquals(View.VISIBLE, activity.mProgressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "/faq/1.html");
        assertEquals(webView.getTitle(), activity.mTitle.getText().toString());

        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/faq/2.html"));
        assertEquals(View.VISIBLE, activity.mProgressBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
