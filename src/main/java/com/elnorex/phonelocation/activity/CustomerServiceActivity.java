/*
 * Shows a list of service entries, where tapping a number entry dials the number printed on it and
 * tapping the tvQQ entry opens a chat through a custom URI scheme. All clicks go to one onClick
 * switch, so every entry needs both a listener in initViews and a case in that switch.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.ToastUtils;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    /**
     * Casts the clicked view to TextView and dials its visible text, so changing the label in the
     * layout changes the number that is called.
     */
    private void callNumber(View v) {
        TextView textView = (TextView) v;
        ActionUtils.call(activity, textView.getText().toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All number cases share the same action; a registered view id without a case here does
        // nothing when tapped.
        switch (v.getId()) {
            case R.id.tv112:
                callNumber(v);
                break;
            case R.id.tv110:
                callNumber(v);
                break;
            case R.id.tv119:
                callNumber(v);
                break;
            case R.id.tv120:
                callNumber(v);
                break;
            case R.id.tv114:
                callNumber(v);
                break;
            case R.id.tv95518:
                callNumber(v);
                break;
            case R.id.tv95511:
                callNumber(v);
                break;
            case R.id.tv95585:
                callNumber(v);
                break;
            case R.id.tv95590:
                callNumber(v);
                break;
            case R.id.tv95500:
                callNumber(v);
                break;
            case R.id.tv95510:
                callNumber(v);
                break;
            case R.id.tvQQ:
                // The chat id comes from the R.string.qq resource; when no installed app handles
                // the scheme, startActivity throws, and the catch turns that into a toast instead
                // of a crash.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getResources().getString(R.string.qq);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "未安装QQ");
                }
                break;
        }
    }

    /**
     * Each id registered here must have a matching case in onClick.
     */
    @Override
    protected void initViews() {

        findViewById(R.id.tvQQ).setOnClickListener(this);
        findViewById(R.id.tv112).setOnClickListener(this);
        findViewById(R.id.tv110).setOnClickListener(this);
        findViewById(R.id.tv119).setOnClickListener(this);
        findViewById(R.id.tv120).setOnClickListener(this);
        findViewById(R.id.tv114).setOnClickListener(this);
        findViewById(R.id.tv95518).setOnClickListener(this);
        findViewById(R.id.tv95511).setOnClickListener(this);
        findViewById(R.id.tv95500).setOnClickListener(this);
        findViewById(R.id.tv95585).setOnClickListener(this);
        findViewById(R.id.tv95590).setOnClickListener(this);
        findViewById(R.id.tv95510).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so it replaces the app-name default set by the title bar.
        setTitle("客服.安全");

    }
}
