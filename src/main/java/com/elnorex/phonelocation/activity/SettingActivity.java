/*
 * Hosts a SettingFragment in fragment_container behind a title bar with an empty title and a
 * return button.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        showReturnButton();
        setTitle("");
        SettingFragment fragment = new SettingFragment();
        // commitAllowingStateLoss commits even after state has been saved, at the cost of the
        // transaction not being restored if the activity is recreated.
        getSupportFragmentManager().
                beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
