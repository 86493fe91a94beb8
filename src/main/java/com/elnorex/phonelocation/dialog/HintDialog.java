/*
 * Centered message dialog with a title, content, hint text, a confirm button and an optional
 * cancel button, all set once in the constructor. A null cancel text hides both the cancel button
 * and the spacer beside it, leaving confirm on its own. Each tap is reported to an optional
 * HintListener. For confirm and cancel, the dismiss that comes before the report can be turned off
 * with setDismissOnClick(false); the close view dismisses in every case.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.ScreenUtils;

public class HintDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView, contentView, hintView, confirmView, cancelView;
    private View buttonSpace;
    private HintListener callback;

    private boolean dismissOnClick = true;

    public HintDialog(@NonNull Context context, String title, String content, String hint, String confirm, String cancel) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.setupViews(title, content, hint, confirm, cancel);
    }

    private void setupViews(String title, String content, String hint, String confirm, String cancel) {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_hint);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Width is the screen width minus 20dp, e.g. 1080 - 60 = 1020px at density 3.
            lp.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(20);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        hintView = findViewById(R.id.tvHint);
        confirmView = findViewById(R.id.tvConfirm);
        buttonSpace = findViewById(R.id.buttonSpace);
        cancelView = findViewById(R.id.tvCancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        titleView.setText(title);
        contentView.setText(content);
        hintView.setText(hint);
        confirmView.setText(confirm);
        cancelView.setText(cancel != null ? cancel : "");
        cancelView.setVisibility(cancel != null ? View.VISIBLE : View.GONE);
        // The spacer follows the cancel button's visibility, so confirm is left with no gap when
        // cancel is hidden.
        buttonSpace.setVisibility(cancel != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Each notify method returns quietly when no listener is set, so the dialog works without
     * setCallback.
     */
    private void notifyCancel() {
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    private void notifyClose() {
        if (callback != null) {
            callback.onClose(this);
        }
    }

    private void notifyConfirm() {
        if (callback != null) {
            callback.onConfirm(this);
        }
    }

    /**
     * Wraps Dialog.setCancelable so it can be chained; false also stops the back key from closing
     * the dialog.
     */
    public HintDialog setCancelableFlag(boolean cancel) {
        this.setCancelable(cancel);
        return this;
    }

    /**
     * With false, confirm and cancel leave the dialog open and the listener decides when to
     * dismiss it; close still dismisses.
     */
    public HintDialog setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public HintDialog setCallback(HintListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvCancel:
                // The dismiss runs before the listener, so the listener sees a hidden dialog
                // unless dismissOnClick is false.
                if (dismissOnClick) {
                    dismiss();
                }
                notifyCancel();
                break;

            case R.id.tvConfirm:
                if (dismissOnClick) {
                    dismiss();
                }
                notifyConfirm();
                break;
            case R.id.close:
                // Close ignores dismissOnClick, so the user can always leave through it.
                dismiss();
                notifyClose();
                break;
        }
    }

    public interface HintListener {

        void onCancel(HintDialog dialog);

        void onConfirm(HintDialog dialog);
        void onClose(HintDialog dialog);
    }
}
