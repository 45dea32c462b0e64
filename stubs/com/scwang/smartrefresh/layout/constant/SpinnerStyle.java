// Part of a small replacement for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry),
// written from the app's calls: pull down to refresh, pull up / reach the end to load more, finish calls.
package com.scwang.smartrefresh.layout.constant;

/** How a header moves: Translate = it moves down with the content. */
public enum SpinnerStyle {
    Translate
}
