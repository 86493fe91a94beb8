// Stands in for SmartRefreshLayout 1.x's refresh layout interface (shrunk name j), the layout handed to its listeners.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
