/*
 * Centered confirm-or-cancel dialog whose confirm tap is reported to an optional ExitListener.
 * Both buttons dismiss the dialog. Only confirm notifies, and it does so after the dismiss,
 * passing the dialog itself. With no listener set, confirm simply closes it.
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

public class ExitDialog extends Dialog implements View.OnClickListener {

    private ExitListener callback;
    private Context context;
    private TextView confirmView, cancelView;

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.setupViews();
    }

    private void setupViews() {
        // Outside taps are ignored, so the user has to choose a button or press back.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_exit);

        WindowManager.LayoutParams lp = null;
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Width is the screen width minus 50dp; at density 3 on a 1080px screen that is 1080 -
            // 150 = 930px.
            lp.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(50);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        confirmView = findViewById(R.id.tvConfirm);
        cancelView = findViewById(R.id.tvCancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * With no listener set, confirm behaves the same as cancel.
     */
    private void notifyConfirm() {
        if (callback != null) {
            callback.onConfirm(this);
        }
    }

    public ExitDialog setCallback(ExitListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                dismiss();
                notifyConfirm();
                break;

            case R.id.tvCancel:
                dismiss();
                break;
        }
    }


    public interface ExitListener {
        /**
         * Called after the dialog has been dismissed; the instance is passed so one listener can
         * serve several dialogs.
         */
        void onConfirm(ExitDialog dialog);
    }
}
