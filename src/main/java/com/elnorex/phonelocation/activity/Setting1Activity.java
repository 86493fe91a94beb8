/*
 * Settings screen with links to the protocol and privacy pages, the customer-support QQ text from
 * config, and a logout action. Logout first asks for confirmation in ExitDialog. On confirm it
 * closes every open activity, wipes the session's stored data and opens LoginActivity.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.dialog.ExitDialog;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class Setting1Activity extends BaseActivity implements View.OnClickListener {

    private Switch switchView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting1;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.protocolRelative).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvKefuQQ)).setText(AppUtils.getConfigValue("KEFU_QQ"));
        switchView = (Switch) findViewById(R.id.switchs);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.protocolRelative:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.privacy:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PRIVACY_POLICY);
                break;
            case R.id.tvLogout:
                logout();
        }
    }

    /**
     * Nothing is reset unless the user confirms. Dismissing the dialog any other way keeps the
     * session.
     */
    private void logout() {
        ExitDialog exitDialog = new ExitDialog(activity);
        exitDialog.setCallback(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm(ExitDialog dialog) {
                // Order matters here. The map style is turned off and all activities finished,
                // then saved credentials, the protocol flag, the last location (0, 0 and an empty
                // address), the SOS flag and save_time are reset, and only then does LoginActivity
                // start with no trace of the old session.
                MapView.setMapCustomEnable(false);
                MyApplication.finishAllActivities();
                CacheUtils.setUserNamePassword("", "");
                // UserAgreementActivity sets this back to true when the combined terms are
                // confirmed.
                SharePreferenceUtils.put("is_read_protocol", false);
                LocationHelper dyLocation = new LocationHelper(activity);
                dyLocation.setLatitude(0.0);
                dyLocation.setLongitude(0.0);
                dyLocation.setAddress("");
                SharePreferenceUtils.put("is_sos", false);
                SharePreferenceUtils.remove("save_time");
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        exitDialog.show();
    }
}
