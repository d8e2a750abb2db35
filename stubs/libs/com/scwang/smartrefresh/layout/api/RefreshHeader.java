// Stand-in for SmartRefreshLayout 1.0's com.scwang.smartrefresh.layout.api.RefreshHeader.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
