// Stands in for SmartRefreshLayout 1.x's refresh listener (shrunk name d_2; c = on refresh).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface d_2 {
    void c(j refreshLayout);
}
