/*
 * Shows a centred, full-height dialog that loads the bundled protocol.html page into a WebView and
 * can ask the user to accept it. The showCheckBox flag decides whether an accept checkbox and OK
 * button appear. Ticking the box enables the button. Pressing it calls onAgree and then dismisses.
 * The page gets a JavaScript bridge object built from the app name and a configured company name.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.DensityUtils;

/**
 * 用户协议及隐私政策弹窗
 */
public class ProtocolDialog extends Dialog implements View.OnClickListener {
    private AppCompatCheckBox checkBox;
    private boolean showCheckBox = false;
    private Context context;
    private ProtocolListener listener;

    /**
     * showCheckBox must be passed here because initView runs inside the constructor and reads it
     * straight away.
     */
    public ProtocolDialog(@NonNull Context context, boolean showCheckBox) {
        super(context, R.style.myDialogTheme);
        this.showCheckBox = showCheckBox;
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_protocol);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = null;
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            lp = dialogWindow.getAttributes();
        }
        if (lp != null) {
            lp.width = DensityUtils.dp2px(280.0F);
            // The height fills the window while the width stays at 280 dp, so the WebView has the
            // most vertical room to scroll.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        final Button button = findViewById(R.id.bt_ok);
        TextView tvTitle = findViewById(R.id.toolbar_title);
        findViewById(R.id.ivReturn).setVisibility(View.INVISIBLE);
        tvTitle.setText(AppUtils.getAppName());
        button.setOnClickListener(this);
        // When showCheckBox is false, both the button and the check row are hidden, so onAgree can
        // never fire and the dialog is only for reading.
        button.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        findViewById(R.id.llProtocolCheck).setVisibility(!showCheckBox ?
                View.GONE : View.VISIBLE);
        checkBox = findViewById(R.id.cbProtocol);
        // The button's enabled state follows the checkbox from the first change on; its state
        // before any change comes from the layout.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                button.setEnabled(isChecked);
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Pages loaded in this WebView can call the JsInterface methods through the global name
        // DuanZiObject; the interface only works because JavaScript is enabled below.
        webView.addJavascriptInterface(new ProtocolActivity.JsInterface(context, AppUtils.getAppName(), AppUtils.getConfigValue("COMPANY_NAME")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The page comes from the app's assets, so it shows without network access.
        webView.loadUrl("file:///android_asset/protocol.html");
    }

    public ProtocolDialog setListener(ProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is wired to this listener, and the callback runs before the dialog is
        // dismissed.
        if (v.getId() == R.id.bt_ok) {
            if (listener != null) {
                listener.onAgree();
            }
            dismiss();
        }
    }

    public interface ProtocolListener {
        void onAgree();
    }
}
