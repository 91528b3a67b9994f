/*
 * Shows one web page in a full-screen activity with its own title bar and a thin progress bar.
 * onCreate builds the views, then hands the activity to two WebView clients. The chrome client
 * pushes load progress into mProgressBar. The view client swaps in the page's title when a page
 * finishes and shows the bar again when a link is followed. Both clients read the activity's
 * fields directly, so those fields must be set before the WebView gets its clients and starts
 * loading.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydelix.lcm.base.utils.LCMLog;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.webview.XWebChromeClient;
import com.sydelix.lcm.customerserviceprovider.webview.XWebViewClient;

/**
 * Shows the web page of the "url" extra under the "title" extra. The clients are
 * ProgressChromeClient (progress) and PageViewClient (page title, links).
 */
public class LcmWebViewActivity extends Activity {
    /**
     * Created in onCreate before either client is attached; both clients write to it.
     */
    ProgressBar mProgressBar;
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.getLayout(this, "lcm_webview"));
        mTitle = (TextView) findViewById(Res.getId(this, "lcm_web_title"));
        mTitle.setText(getIntent().getStringExtra("title"));

        // The bar shows while a page loads and hides itself once the progress is full.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public synchronized void setProgress(int progress) {
                super.setProgress(progress);
                // With the default max of 100, progress 40 keeps the bar visible and 100 hides it.
                setVisibility(progress < getMax() ? VISIBLE : GONE);
            }
        };
        ((ViewGroup) findViewById(Res.getId(this, "lcm_web_root"))).addView(mProgressBar, 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (3 * getResources().getDisplayMetrics().density)));

        WebView webView = (WebView) findViewById(Res.getId(this, "lcm_web_view"));
        // Both clients are set before loadUrl, so the first load already reports its progress and
        // its title.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Feeds WebView load progress (0–100) into the activity's progress bar.
     */
    static class ProgressChromeClient extends XWebChromeClient {

        final LcmWebViewActivity activity;

        ProgressChromeClient(LcmWebViewActivity pActivity) {
            activity = pActivity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // mProgressBar is set in onCreate before this client is created, so it is never null
            // here.
            activity.mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * Logs page events, keeps the title bar in step with the loaded page and shows the progress
     * bar again on in-page navigation; link handling is left to XWebViewClient.
     */
    static class PageViewClient extends XWebViewClient {
        final LcmWebViewActivity activity;

        PageViewClient(final LcmWebViewActivity pActivity) {
            activity = pActivity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            LCMLog.d("onPageFinished : "+url);
            String titleStr = view.getTitle();
            // Only a non-empty page title replaces the shown title. Otherwise the current text stays.
            if(activity.mTitle != null && titleStr != null && !titleStr.isEmpty()) {
                activity.mTitle.setText(titleStr);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LCMLog.d("onPageStarted : "+url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LCMLog.d("onReceivedError : "+error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Show the progress bar again for every link followed inside the WebView.
            activity.mProgressBar.setVisibility(View.VISIBLE);
            // XWebViewClient decides whether the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
