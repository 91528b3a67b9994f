package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.utils.Res;

/**
 * Shows the web page of the "url" extra under the "title" extra. The clients are
 * LcmWebViewActivity$3 (progress) and LcmWebViewActivity$4 (page title, links).
 */
public class LcmWebViewActivity extends Activity {
    ProgressBar mProgressBar;
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.getLayout(this, "lcm_webview"));
        mTitle = (TextView) findViewById(Res.getId(this, "lcm_web_title"));
        mTitle.setText(getIntent().getStringExtra("title"));

        // The bar shows while a page loads and hides itself once the progress is full.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public synchronized void setProgress(int progress) {
                super.setProgress(progress);
                setVisibility(progress < getMax() ? VISIBLE : GONE);
            }
        };
        ((ViewGroup) findViewById(Res.getId(this, "lcm_web_root"))).addView(mProgressBar, 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (3 * getResources().getDisplayMetrics().density)));

        WebView webView = (WebView) findViewById(Res.getId(this, "lcm_web_view"));
        webView.setWebChromeClient(new LcmWebViewActivity$3(this));
        webView.setWebViewClient(new LcmWebViewActivity$4(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
