/*
 * Decides where a followed link goes: web pages stay in the WebView, and anything else opens
 * through an ACTION_VIEW intent.
 */
package com.sydelix.lcm.customerserviceprovider.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydelix.lcm.base.utils.LCMLog;

/**
 * http and https pages load in the WebView; a link of any other scheme (tel:, mailto:, an app's
 * own) is handed to the system.
 */
public class XWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LCMLog.d("no app for " + url);
        }
        return true;
    }
}
