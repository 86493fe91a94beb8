/*
 * Edits the remark a user keeps for one friend. The caller passes the friend's phone and current
 * remark as extras and waits on request code 1001. Confirm sends FriendApi.updateFriendRemark, and
 * the answer arrives later as an ApiUpdateFriendRemarkResponse on the main thread through
 * EventBus. On success the screen returns result 1001 and finishes, and FriendSettingActivity
 * passes that same code up to its own caller.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.net.net.ApiUpdateFriendRemarkResponse;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneView;
    private EditText nameEdit;

    /**
     * Request code 1001 matches the result code set on success, and the extra keys must match
     * those read in onCreate.
     */
    public static void start(Activity activity, String friendUserName, String friendRemark) {
        Intent intent = new Intent(activity, ChangeNameActivity.class);
        intent.putExtra("extra_phone", friendUserName);
        intent.putExtra("extra_name", friendRemark);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_name;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                String newName = nameEdit.getText().toString();
                // Whitespace-only input is refused with a toast, but a valid name is sent
                // untrimmed, so "  Tom " keeps its spaces.
                if (newName.trim().equals("")) {
                    ToastUtils.show(activity, "请输入称呼");
                    return;
                }

                // The friend is identified by the phone view's text, which holds the extra_phone
                // value, so that view must not become editable without changing this.
                FriendApi.updateFriendRemark(new UpdateFriendRemarkDto().setOtherUserName(phoneView.getText().toString()).setFriendRemark(newName));

                break;
        }
    }

    @Override
    protected void initViews() {
        phoneView = (TextView) findViewById(R.id.tvPhone);
        nameEdit = (EditText) findViewById(R.id.etName);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. It runs after super.onCreate, so the
        // views already exist before the extras are written into them.
        EventBus.getDefault().register(this);
        setTitle("修改称呼");
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("extra_phone");
            String name = getIntent().getStringExtra("extra_name");
            phoneView.setText(phone);
            nameEdit.setText(name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every ApiUpdateFriendRemarkResponse posted while this screen is registered; code 0
     * means success, and any other code shows the server message and keeps the screen open for
     * another try.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestUpdateFriendRemark(ApiUpdateFriendRemarkResponse updateFriendRemarkResponse) {
        if (updateFriendRemarkResponse.getCode() == 0) {
            ToastUtils.show(activity, "修改成功");
            hideKeyboard();
            // Result code 1001 tells the caller to refresh, and FriendSettingActivity then
            // finishes as well.
            setResult(1001, new Intent());
            finish();
        } else {
            ToastUtils.show(activity, updateFriendRemarkResponse.getMessage());
        }
    }
}
