package com.sydelix.lcm.customerserviceprovider.views;

import android.webkit.WebView;

import com.sydelix.lcm.customerserviceprovider.webview.XWebChromeClient;

/**
 * Feeds WebView load progress (0–100) into the activity's progress bar.
 */
class LcmWebViewActivity$3 extends XWebChromeClient {

    final LcmWebViewActivity activity;

    LcmWebViewActivity$3(LcmWebViewActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.mProgressBar.setProgress(newProgress);
    }
}
