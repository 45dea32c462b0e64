// Part of a small replacement for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry),
// written from the app's calls: pull down to refresh, pull up / reach the end to load more, finish calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setEnableAutoLoadmore(boolean enable);

    /** true: no more data, pulling up / reaching the end loads nothing more. */
    RefreshLayout setLoadmoreFinished(boolean finished);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmoreWithNoMoreData();

    /** Starts a refresh as if pulled down; false when refresh is disabled or one is running. */
    boolean autoRefresh();
}
