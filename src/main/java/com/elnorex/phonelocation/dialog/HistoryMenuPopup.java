/*
 * Shows a three-item drop-down menu under an anchor view and reports which item was tapped to a
 * listener. The constructor inflates the layout and writes the three labels. setAnchor and
 * setListener return the popup so they can be chained before showMenu, which positions and shows
 * it. A tap always closes the menu first and then calls the matching listener method, if a
 * listener is set.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.help.PopupUtils;

/**
 * 历史记录菜单弹窗
 */
public class HistoryMenuPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View anchorView, contentView;
    private HistoryMenuListener listener;

    private TextView item1View;
    private TextView item2View;
    private TextView item3View;

    /**
     * menuTips must hold at least three strings; initView reads indexes 0 to 2 and throws on a
     * shorter array.
     */
    public HistoryMenuPopup(Context context, String[] menuTips) {
        super(context);
        this.context = context;
        initView(menuTips);
    }

    private void initView(String[] menuTips) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_history_menu,
                null);
        setContentView(contentView);
        // The content view and the popup are both focusable so the menu takes input while it is
        // shown; outside touches are not passed on as outside taps.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // A non-null background is set so the PopupWindow has a drawable to draw and handle
        // dismissal against; the plain ColorDrawable adds no visible colour.
        setBackgroundDrawable(new ColorDrawable());

        contentView.findViewById(R.id.menu_item1).setOnClickListener(this);
        contentView.findViewById(R.id.menu_item2).setOnClickListener(this);
        contentView.findViewById(R.id.menu_item3).setOnClickListener(this);
        item1View = contentView.findViewById(R.id.tvItem1);
        item2View = contentView.findViewById(R.id.tvItem2);
        item3View = contentView.findViewById(R.id.tvItem3);
        item1View.setText(menuTips[0]);
        item2View.setText(menuTips[1]);
        item3View.setText(menuTips[2]);
    }

    public HistoryMenuPopup setAnchor(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public HistoryMenuPopup setListener(HistoryMenuListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * setAnchor must be called first, because the anchor is used both for positioning and as the
     * showAsDropDown target.
     */
    public void showMenu() {
        PopupUtils.adjustPosition(anchorView, contentView);
        showAsDropDown(anchorView);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the menu even when no listener is set or the view id
        // matches no case.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_item1:
                if (listener != null) {
                    listener.onItem1Click();
                }
                break;
            case R.id.menu_item2:
                if (listener != null) {
                    listener.onItem2Click();
                }
                break;
            case R.id.menu_item3:
                if (listener != null) {
                    listener.onItem3Click();
                }
                break;
        }
    }

    public interface HistoryMenuListener {
        void onItem1Click();

        void onItem2Click();

        void onItem3Click();
    }
}
