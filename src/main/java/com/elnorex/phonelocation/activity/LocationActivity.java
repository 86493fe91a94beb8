/*
 * Hosts a friend's live location and their history track in one container by swapping a
 * LocationFragment and a HistoryFragment. The friend's phone number, name, user name and
 * friendship id come from the intent. startForResult passes all four and uses request code 1001,
 * while start passes only the first two. switchTab swaps the fragment and sets the toolbar title,
 * and that title text is how the activity tells which tab is showing. Back and the return icon
 * therefore leave the history tab for the location tab before leaving the activity. A child result
 * code of 1001 is passed up and closes this activity.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.ToastUtils;

/**
 * 定位
 */
public class LocationActivity extends BaseActivity implements HistoryFragment.OnFragmentInteractionListener, LocationFragment.OnFragmentInteractionListener {

    private FragmentManager fragmentManager;
    /**
     * A new transaction is begun in each switchTab call and committed at its end.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Both fragments are created on the first switch to their tab and reused after that.
     */
    private HistoryFragment historyFragment;
    private LocationFragment locationFragment;
    private Button panoramaButton;
    private TextView toolbarTitleView;
    /**
     * These titles double as tab state through isHistoryTab, so changing the history text also
     * changes that check.
     */
    private String locationTabName = "定位朋友";
    private String historyTabName = "历史轨迹";

    private String phoneNumber;
    private String friendName;
    private String friendUserName;


    /**
     * The extras use the keys initViews reads, including "extra_fiend_user_name" as spelled there.
     */
    public static void startForResult(Activity activity, String phoneNumber, String name, String friendUserName, long friendshipId) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("extra_bean", phoneNumber);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_fiend_user_name", friendUserName);
        intent.putExtra("friendshipId", friendshipId);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Without the user-name and friendship extras, friendUserName reads as null and friendshipId
     * as 0.
     */
    public static void start(Context context, String phoneNumber, String friendName) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", phoneNumber);
        intent.putExtra("extra_name", friendName);
        context.startActivity(intent);
    }

    /**
     * 历史轨迹和定位之间切换
     */
    public void switchTab(String tabName) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Only "定位" and "轨迹" change the fragment; any other name commits a transaction with no
        // operations.
        switch (tabName) {
            case "定位":
                if (locationFragment == null) {
                    // friendshipId defaults to 0 when the activity is opened through start.
                    locationFragment = LocationFragment.newInstance(phoneNumber, friendName, friendUserName, getIntent().getLongExtra("friendshipId", 0L));
                }
                fragmentTransaction.replace(R.id.fragment_container, locationFragment);

                toolbarTitleView.setText(locationTabName);
                break;
            case "轨迹":
                if (historyFragment == null) {
                    if (locationFragment == null) {
                        // The history fragment takes the location fragment's current position as
                        // its start. Because it is built only once, later position changes are not
                        // passed to it.
                        historyFragment = HistoryFragment.newInstance(phoneNumber, null);
                    } else {
                        historyFragment = HistoryFragment.newInstance(phoneNumber, locationFragment.getLocation());
                    }
                }
                fragmentTransaction.replace(R.id.fragment_container, historyFragment);

                toolbarTitleView.setText(historyTabName);
                break;
        }
        // commitAllowingStateLoss lets a switch made after the state is saved go through without
        // an exception.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code. A 1001 from any child is copied to
        // this activity's result and the activity finishes, so the whole chain closes back to its
        // caller.
        if (resultCode == 1001) {
            setResult(1001, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btPanorama:
                //全景
                if (locationFragment.getLocation() != null) {
                    PanoramaActivity.start(LocationActivity.this, locationFragment.getLocation());
                } else {
                    ToastUtils.show(LocationActivity.this, "该好友暂未使用定位");
                }
                break;
            case R.id.ivReturn:
                // On the history tab the return icon switches to the location tab instead of
                // leaving the activity.
                if (isHistoryTab()) {
                    switchTab("定位");
                } else {
                    onBackPressed();
                }
        }
    }

    private boolean isHistoryTab() {
        // The tab is identified only by comparing the toolbar title with historyTabName.
        return toolbarTitleView.getText().toString().equals(historyTabName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the history tab is consumed and returns to the location tab.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHistoryTab()) {
            switchTab("定位");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("extra_bean");
            friendName = getIntent().getStringExtra("extra_name");
            friendUserName = getIntent().getStringExtra("extra_fiend_user_name");
        }

        fragmentManager = getSupportFragmentManager();

        toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
        panoramaButton = (Button) findViewById(R.id.btPanorama);
        panoramaButton.setOnClickListener(this);

        // After removeReturnListener, the return icon is routed to this class's onClick, which
        // handles the tab switch first.
        removeReturnListener();
        findViewById(R.id.ivReturn).setOnClickListener(this);
        // The activity always opens on the location tab, which also creates locationFragment.
        switchTab("定位");

    }
}
