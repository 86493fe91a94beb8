/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the "type" extra that start() puts
 * in the intent. Page script can read the app name, company name and support QQ through a bridge
 * object named "DuanZiObject". Only the combined agreement-and-privacy page shows the
 * accept/reject bar. Accepting stores "is_read_protocol" as true and opens MainActivity; rejecting
 * just closes the screen.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class UserAgreementActivity extends BaseActivity {

    public static final int TYPE_PROTOCOL = 1;
    public static final int TYPE_PRIVACY_POLICY = 2;
    public static final int TYPE_USER_AGREEMENT_AND_PRIVACY_POLICY = 3;

    /**
     * Used when there is no intent or no "type" extra.
     */
    private int agreementType = TYPE_PROTOCOL;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            agreementType = getIntent().getIntExtra("type", TYPE_PROTOCOL);
        }
        showReturnButton();
        AppCompatButton btnReject = (AppCompatButton) findViewById(R.id.btReject);
        AppCompatButton btnCommit = (AppCompatButton) findViewById(R.id.btCommit);
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.llBottom);
        // Hidden by default; only type 3 shows it below.
        llBottom.setVisibility(View.GONE);
        btnCommit.setOnClickListener(this::onCommitClick);
        btnReject.setOnClickListener(this::onRejectClick);
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The three values are read once here, so the page sees the config as it was when the
        // screen opened.
        webView.addJavascriptInterface(new JsInterface(this, AppUtils.getAppName(),
                AppUtils.getConfigValue("COMPANY_NAME"),
                AppUtils.getConfigValue("KEFU_QQ")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Drops the bridge objects that older system WebViews add by themselves, leaving only
        // DuanZiObject exposed to page script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Any other type value loads no page and keeps the default title.
        if (agreementType == TYPE_PROTOCOL) {
            setTitle("用户协议");
            webView.loadUrl("file:///android_asset/protocol.html");
        } else if (agreementType == TYPE_PRIVACY_POLICY) {
            setTitle("隐私政策");
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else if (agreementType == TYPE_USER_AGREEMENT_AND_PRIVACY_POLICY) {
            setTitle("免责声明和隐私政策");
            webView.loadUrl("file:///android_asset/user_agreement_and_privacy_policy.html");
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    private void onRejectClick(View view) {
        finish();
    }

    /**
     * Stores that the terms were accepted, then opens MainActivity and closes this screen so that
     * back does not return to it.
     */
    private void onCommitClick(View view) {
        SharePreferenceUtils.put("is_read_protocol", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public static class JsInterface {

        private String kefuQQ;
        private String appName;
        private String companyName;

        public JsInterface(Context context, String appName, String companyName, String kefuQQ) {
            this.kefuQQ = kefuQQ;
            this.appName = appName;
            this.companyName = companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            return kefuQQ;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

    }
}
