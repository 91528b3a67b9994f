package com.sydelix.lcm.customerserviceprovider.views;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sydelix.lcm.base.utils.LCMLog;
import com.sydelix.lcm.customerserviceprovider.webview.XWebViewClient;

class LcmWebViewActivity$4 extends XWebViewClient {
    final LcmWebViewActivity activity;

    LcmWebViewActivity$4(final LcmWebViewActivity pActivity) {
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
