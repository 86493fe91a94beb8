/*
 * Shows a welcome dialog that cannot be cancelled and offers links to the user agreement and
 * privacy policy, plus agree and refuse buttons. The link taps open UserAgreementActivity with a
 * type constant and leave the dialog open. Agree and refuse each dismiss the dialog first and then
 * call onAgree or onRefuse on the listener, if one is set.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.UserAgreementActivity;
import com.elnorex.phonelocation.util.AppUtils;

/**
 * 用户协议及隐私政策弹窗
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PrivacyListener listener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_privacy);
        // Back key and outside taps cannot close it, so the user can only leave through the agree
        // or refuse buttons.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = null;
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            lp = dialogWindow.getAttributes();
        }
        if (lp != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90 percent of the screen width, truncated; a 1080-pixel-wide screen
            // gives 972 pixels.
            lp.width = (int) (dm.widthPixels * 0.90);
            dialogWindow.setAttributes(lp);
        }
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.btOpen).setOnClickListener(this);
        findViewById(R.id.btClose).setOnClickListener(this);
        TextView textView = findViewById(R.id.tvWelcome);
        // The welcome line is built at runtime from the app name, so it overrides any text in the
        // layout.
        textView.setText("感谢您使用" + AppUtils.getAppName());
    }

    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                UserAgreementActivity.start(context, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.tvPrivacy:
                UserAgreementActivity.start(context, UserAgreementActivity.TYPE_PRIVACY_POLICY);
                break;
            // Dismissing before the callback means the listener runs with the dialog already
            // closed.
            case R.id.btOpen:
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                break;
            case R.id.btClose:
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
                break;
        }
    }

    public interface PrivacyListener {
        void onAgree();

        void onRefuse();
    }
}
