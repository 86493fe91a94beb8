/*
 * Shares the app's download link, as a QR code image when one could be made and as plain text
 * otherwise. The link is read from the login config in onCreate, falling back to the app name. A
 * QR bitmap of 200 dp square is then built on a background thread while a loading dialog is shown.
 */
package com.elnorex.phonelocation.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;

public class ShareActivity extends BaseActivity {

    private TextView shareView;
    private String shareUrl;
    private Bitmap qrBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享给好友知道");
        loadShareUrl();
    }

    @Override
    protected void initViews() {
        shareView = (TextView) findViewById(R.id.tvShare);
        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        imageView.setImageDrawable(AppUtils.getPackageInfo().applicationInfo.loadIcon(getPackageManager()));
        shareView.setOnClickListener(this::onShareClick);
    }

    private void loadShareUrl() {

        // If the config value is missing, null or blank, the app name is used, so shareUrl is
        // never empty input for the QR encoder.
        shareUrl = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (shareUrl == null || shareUrl.trim().equals("")){
            shareUrl = AppUtils.getAppName();
        }

        showLoading();
        // The loading dialog shown just before stays up until onQrGenerated dismisses it on the UI
        // thread.
        new Thread(this::generateQrCode).start();
    }

    private void generateQrCode() {
        qrBitmap = QrCodeUtils.createQrCode(shareUrl, DensityUtils.dp2px(200), DensityUtils.dp2px(200), null);
        runOnUiThread(this::onQrGenerated);
    }

    /**
     * Until the bitmap exists, or if encoding returned null, the link is shared as text. This way
     * the button works before generation finishes.
     */
    private void onShareClick(View v) {
        if (qrBitmap != null) {
            ActionUtils.shareImage(activity, "分享应用", qrBitmap);
        } else {
            ActionUtils.shareText(activity, "分享应用", shareUrl);
        }
    }

    private void onQrGenerated() {
        dismissProgressDialog();
    }
}
