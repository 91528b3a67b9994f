/*
 * Wraps one ListView as the only child of SwipeRefreshLayout, so the pull-down gesture applies to
 * it, and passes the list calls through to that ListView.
 */
package com.sydelix.lcm.customerserviceprovider.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The chat's message list; pulling it down asks for older messages.
 */
public class MessageListView extends SwipeRefreshLayout {
    private final ListView listView;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDivider(null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    /**
     * The spinner stays until setRefresh(false) is called, so the work started by the refresh
     * listener must end with that call.
     */
    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
}
