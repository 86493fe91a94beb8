/*
 * Hosts FriendFragment inside the shared activity_setting layout, with the return button shown and
 * the title set for the friend list.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.fragment.FriendFragment;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    protected void initViews() {
        showReturnButton();
        setTitle("我的朋友");
        FriendFragment friendFragment = new FriendFragment();
        // Runs again on each creation and replaces whatever the container holds;
        // commitAllowingStateLoss commits without throwing when the state is already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, friendFragment).commitAllowingStateLoss();

    }
}
