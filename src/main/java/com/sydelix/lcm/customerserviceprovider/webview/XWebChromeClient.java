package com.sydelix.lcm.customerserviceprovider.webview;

import android.webkit.WebChromeClient;

/**
 * The base of the SDK's WebView chrome clients.
 */
public class XWebChromeClient extends WebChromeClient {
}
