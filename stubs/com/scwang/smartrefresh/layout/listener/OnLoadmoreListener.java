// Part of a small replacement for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry),
// written from the app's calls: pull down to refresh, pull up / reach the end to load more, finish calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
