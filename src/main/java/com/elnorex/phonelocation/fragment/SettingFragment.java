/*
 * Runs the settings screen: rows open other activities, the header shows the cached user name and
 * app version, and a checkbox keeps the save-history choice in shared preferences. The member row
 * opens payment only for users who are not VIP, and a RESULT_OK back under request code 2002 calls
 * refreshMembership, which is also called when the view is created. Logout goes through a
 * confirmation dialog whose primary action clears the cached credentials, the stored location and
 * the SOS preferences, finishes all activities and starts login.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.shxjwl.xlddw.R;
import com.elnorex.ad.utils.MarketUtils;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.Setting1Activity;
import com.elnorex.phonelocation.activity.ShareActivity;
import com.elnorex.phonelocation.activity.UserAgreementActivity;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.AppUtils;

public class SettingFragment extends BaseFragment {
    private TextView logoutView;
    private View protocolView;
    private View aboutView;
    private AppCompatCheckBox saveHistoryCheckBox;
    private View memberView;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 must match the code passed to startActivityForResult for the member row, or this
        // branch never runs.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            refreshMembership();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        initViews(view);
        refreshMembership();

        return view;
    }

    public void initViews(View view) {
        /*整体布局*/
        saveHistoryCheckBox = view.findViewById(R.id.radioButton);
        protocolView = view.findViewById(R.id.protocolRelative);
        aboutView = view.findViewById(R.id.aboutRelative);
        logoutView = view.findViewById(R.id.tvLogout);
        memberView = view.findViewById(R.id.cvMember);

        // These rows have no field because only their clicks matter.
        view.findViewById(R.id.ivSetting).setOnClickListener(this);
        view.findViewById(R.id.emergencyContact).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.comment).setOnClickListener(this);

        memberView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tvName)).setText(CacheUtils.getUserPassword().getUserName());
        ((TextView) view.findViewById(R.id.tvVersion)).setText(AppUtils.getVersionName());

        // The checkbox shows the state stored under "is_save_history" and writes it on every change.
        saveHistoryCheckBox.setChecked((boolean) SharePreferenceUtils.get("is_save_history", false));
        // The listener is attached after the stored value is restored, so restoring it does not
        // write back; every later toggle is saved at once.
        saveHistoryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SharePreferenceUtils.put("is_save_history", isChecked));
    }

    public void refreshMembership() {
    }

    private void showLogoutDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "退出", "确定退出？", "退出");
        builder.setSecondaryText("取消");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                // Runs only when the user picks the primary button.
                MapView.setMapCustomEnable(false);
                MyApplication.finishAllActivities();
                // Credentials are overwritten with empty strings rather than removed.
                CacheUtils.setUserNamePassword("", "");

                // A fresh LocationHelper resets the last location to latitude 0, longitude 0 and
                // an empty address.
                LocationHelper locationHelper = new LocationHelper(activity);
                locationHelper.setLatitude(0d);
                locationHelper.setLongitude(0d);
                locationHelper.setAddress("");

                // The SOS flag is stored as false while save_time is removed entirely.
                SharePreferenceUtils.put("is_sos", false);
                SharePreferenceUtils.remove("save_time");
                // Login is started last, after the other activities have been told to finish.
                startActivity(new Intent(activity, LoginActivity.class));
            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvLogout:
                showLogoutDialog();
                break;

            case R.id.ivSetting:
                startActivity(new Intent(activity, Setting1Activity.class));
                break;

            case R.id.cvMember:
                // For VIP users this click does nothing.
                if (!PhoneUtils.isVip()) {
                    Intent intent = new Intent(activity, PayActivity.class);
                    // Started for a result so the RESULT_OK under 2002 reaches onActivityResult
                    // above.
                    startActivityForResult(intent, 2002);
                }
                break;

            case R.id.protocolRelative:
                UserAgreementActivity.start(activity, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(activity, AboutActivity.class));
                break;


            case R.id.share:
                startActivity(new Intent(activity, ShareActivity.class));
                break;

            case R.id.feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;

            case R.id.comment:
                // Hands the user to the app market through MarketUtils instead of an in-app
                // screen.
                MarketUtils.goToMarket(activity);
                break;

            default:
                break;
        }
    }
}
