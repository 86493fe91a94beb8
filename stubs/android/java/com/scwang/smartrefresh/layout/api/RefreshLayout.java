// Stands in for SmartRefreshLayout 1.x's refresh layout interface, the layout handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
