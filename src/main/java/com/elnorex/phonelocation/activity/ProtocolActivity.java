/*
 * Displays the user agreement in a WebView with JavaScript enabled, next to a checkbox that
 * controls whether the confirm button can close the screen. JsInterface hands the app name and a
 * configured company name to the page's scripts under the name "DuanZiObject", so the page can
 * fill them into its text.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.AppUtils;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected void initViews() {
        showReturnButton();
        setTitle("用户协议");

        final AppCompatCheckBox protocolCheckBox = (AppCompatCheckBox) findViewById(R.id.cbProtocol);
        // WebView
        WebView webView = findViewById(R.id.webView);

        final Button button = findViewById(R.id.bt_ok);
        // The button's enabled state follows the checkbox; its initial state comes from the
        // layout.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                button.setEnabled(isChecked);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        WebSettings settings = webView.getSettings();
        // The interface is added before loadUrl, so page scripts can call it during the first
        // load.
        webView.addJavascriptInterface(
                new JsInterface(this, AppUtils.getAppName(), AppUtils.getConfigValue("COMPANY_NAME")),
                "DuanZiObject");

        // WebSetting.LayoutAlgorithm.SINGLE_COLUMN:适应内容大小
        // WebSetting.LayoutAlgorithm.NORMAL:正常显示不做调整
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持自适应分辨率
        settings.setLoadWithOverviewMode(true);
        // 开启数据库
        settings.setDatabaseEnabled(true);
        // 开启地理位置api
        settings.setGeolocationEnabled(true);
        // 支持JS(非常重要)
        settings.setJavaScriptEnabled(true);
        // 开启dom storage api功能
        settings.setDomStorageEnabled(true);
        // The agreement page is fetched from the server, so it shows only with network access.
        webView.loadUrl("https://api.app-site.example/static/dingwei_protocol.html");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_protocol;
    }

    public static class JsInterface {
        private String appName;
        private String companyName;

        public JsInterface(Context context, String appName, String companyName) {
            this.appName = appName;
            this.companyName = companyName;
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
