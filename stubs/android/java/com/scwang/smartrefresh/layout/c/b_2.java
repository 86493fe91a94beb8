// Stands in for SmartRefreshLayout 1.x's load-more listener (shrunk name b_2; k = on load more).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface b_2 {
    void k(j refreshLayout);
}
