/*
 * Holds the parts of a link and, on click, starts the web activity with the joined URL and the
 * title under the extras "url" and "title".
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tapped FAQ question: opens its page, domain + qUrl, in LcmWebViewActivity.
 */
public class LcmFaqSpanClick extends ClickableSpan {
    private final String qUrl;
    private final String title;
    private final String domain;
    private final Context context;

    public LcmFaqSpanClick(String qUrl, String title, String domain, Context context) {
        this.qUrl = qUrl;
        this.title = title;
        this.domain = domain;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, LcmWebViewActivity.class);
        // Plain concatenation adds no separator: domain "A" and qUrl "B" give "AB", so any slash
        // must already be in one of them.
        intent.putExtra("url", domain + qUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
