/*
 * Shows a fixed-width centred dialog with a tip text, three buttons and an optional QR code built
 * from the configured download URL. initView reads that URL once and stores it. The same value
 * later decides which share action openInstallPage runs. setTips and setListener can be chained
 * after construction. Every button tap calls the matching listener method, if set, and then closes
 * the dialog. The share button also starts an install share itself, after the listener.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.InstallUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;

/**
 * 未安装提醒弹窗
 */
public class NotInstallDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so openInstallPage can start the share actions after the constructor has finished.
     */
    private Context context;
    /**
     * Set once in initView from the login config; an empty value both hides the QR image and
     * selects the plain app share in openInstallPage.
     */
    private String downloadUrl;
    private NotInstallListener listener;
    /**
     * Package-visible so setTips can replace the default text from the layout.
     */
    TextView tipsView;

    public NotInstallDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_not_install_tips);
        // Outside taps do not close the dialog; the back key still can, and that path calls no
        // listener method.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = null;
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            lp = dialogWindow.getAttributes();
        }
        if (lp != null) {
            // Width is a fixed 280 dp converted to pixels; height follows the content.
            lp.width = DensityUtils.dp2px(280.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }


        tipsView = findViewById(R.id.text1);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_location).setOnClickListener(this);
        findViewById(R.id.btShare).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.imageView);
        // 只有配置了下载地址时才显示二维码
        downloadUrl = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (TextUtils.isEmpty(downloadUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            loadQrCode(imageView, CacheUtils.getLoginData().getConfig("app_download_url", AppUtils.getAppName()));
        }
    }

    /**
     * With no download URL the app itself is shared; otherwise the download URL is shared.
     */
    private void openInstallPage() {
        if (TextUtils.isEmpty(downloadUrl)) {
            InstallUtils.shareApp(context);
        } else {
            InstallUtils.shareDownloadUrl(context);
        }
    }

    private void loadQrCode(ImageView imageView, String url) {
        // The QR bitmap is a 120 dp square, for example 360 by 360 pixels at a density of 3.0.
        imageView.setImageBitmap(QrCodeUtils.createQrCode(url, DensityUtils.dp2px(120.0F), DensityUtils.dp2px(120.0F), null));
    }

    public NotInstallDialog setTips(String tips) {
        // Null or empty tips leave the text from the layout in place.
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
        return this;
    }

    public NotInstallDialog setListener(NotInstallListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_location:
                if (listener != null) {
                    listener.onLocate();
                }
                break;
            // The listener runs before openInstallPage, so the share starts after any work the
            // listener does.
            case R.id.btShare:
                if (listener != null) {
                    listener.onShare();
                }
                openInstallPage();
                break;
        }
        // Runs after the switch for every click, including ids that match no case.
        dismiss();
    }

    public interface NotInstallListener {
        void onCancel();

        void onLocate();

        void onShare();
    }
}
