package com.elnorex.phonelocation.help;

import android.view.View;

public class PopupUtils {

    /** Centers a popup's content under a wider anchor: the drop-down starts at the anchor's left edge. */
    public static void adjustPosition(View anchorView, View contentView) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int extra = anchorView.getWidth() - contentView.getMeasuredWidth();
        if (extra > 0) {
            contentView.setPadding(extra / 2, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
    }
}
