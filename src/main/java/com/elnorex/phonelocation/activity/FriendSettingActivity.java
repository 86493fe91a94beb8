/*
 * Manages one friend: renaming, deleting and toggling the emergency-contact flag. onCreate reads
 * the friend's extras, shows loading and asks for the emergency contact list; EventBus subscribers
 * on the main thread handle the list, the delete response and the mark response. The list sets the
 * switch's starting state and whether enabling it is allowed, which is capped at three contacts.
 * Deleting, or a rename returning 1001, ends this screen with result 1001 so the caller can
 * refresh.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.EmergencyContactApi;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.bean.eventbus.FriendEmergencyContactListEvent;
import com.elnorex.phonelocation.net.net.ApiFriendDeleteResponse;
import com.elnorex.phonelocation.net.net.ApiFriendMarkEmergencyContactResponse;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.MarkEmergencyContactDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class FriendSettingActivity extends BaseActivity implements View.OnClickListener, HintDialog.HintListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_setting;
    }

    /**
     * phone is matched against contact user names, friendUserName identifies the friend for
     * deletion and friendshipId for marking, and friendshipId is 0 when the extra is missing.
     */
    private String phone;
    private String name;
    private Switch emergencySwitch;

    private String friendUserName;
    private long friendshipId;
    private HintDialog deleteDialog;

    /**
     * deleteDialog is the only dialog that gets this class as its callback, so dismissing the
     * field closes the dialog that was tapped.
     */
    @Override
    public void onCancel(HintDialog dialog) {
        deleteDialog.dismiss();
    }

    /**
     * Starts true and only the list handler sets it to false; once false it stays false for the
     * life of this screen.
     */
    private boolean emergencyAllowed = true;

    /**
     * Example: three contacts, none of whom is this friend, leave the switch off and block
     * enabling it; three contacts that include this friend turn the switch on and keep enabling
     * allowed. A null list only hides the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getEmergencyContactListEvent(FriendEmergencyContactListEvent event) {
        dismissProgressDialog();
        List<UserVO> contacts = event.getContactList();
        if (contacts == null) {
            return;
        }
        for (UserVO user : contacts) {
            if (user.getUserName().equals(phone)) {
                // This change from code is ignored by the switch listener, because the switch is
                // not pressed, so no mark request is sent.
                emergencySwitch.setChecked(true);
            }
        }
        if (contacts.size() >= 3 && !emergencySwitch.isChecked()) {
            emergencyAllowed = false;
        }
    }

    /**
     * The dialog stays open after the tap because dismiss-on-click is off, and requestFriendDelete
     * closes it only on success.
     */
    @Override
    public void onConfirm(HintDialog dialog) {
        FriendApi.deleteFriend(new DeleteFriendDto().setOtherUserName(friendUserName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns 1001, such as ChangeNameActivity after a rename, makes this
        // screen pass 1001 up and close.
        if (resultCode == 1001) {
            setResult(1001, new Intent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.changeName:
                ChangeNameActivity.start(activity, phone, name);
                break;
            case R.id.attention:
                // A new dialog is built on each tap and replaces the field, so callbacks always
                // refer to the latest one.
                deleteDialog = new HintDialog(activity, "删除关注的人", "你正在删除关注的人", "删除后，不能自动恢复关注，需要重新添加该朋友后才能再次关注。", "确认删除", "取消");
                deleteDialog.setDismissOnClick(false);
                deleteDialog.setCallback(this);
                deleteDialog.show();
                break;
        }
    }

    @Override
    protected void initViews() {
        emergencySwitch = (Switch) findViewById(R.id.switchs);
        emergencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps get past this check; changes made in code, from the list handler,
                // the limit check below or the revert after a failed mark, send no request.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // When the limit is reached the switch snaps back off with a toast, and
                    // nothing is sent.
                    if (!emergencyAllowed) {
                        emergencySwitch.setChecked(false);
                        ToastUtils.show(activity, "紧急联系人已满3人");
                        return;
                    }
                    showLoading();
                    // Loading stays up until requestSettingEmergencyContact receives the response.
                    EmergencyContactApi.markEmergencyContact(new MarkEmergencyContactDto().setFriendshipId(friendshipId).setEmergencyContact(true));
                } else {
                    showLoading();
                    EmergencyContactApi.markEmergencyContact(new MarkEmergencyContactDto().setFriendshipId(friendshipId).setEmergencyContact(false));
                }
            }
        });
        findViewById(R.id.changeName).setOnClickListener(this);
        findViewById(R.id.attention).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        setTitle("朋友设置");
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("extra_phone");
            name = getIntent().getStringExtra("extra_name");
            friendUserName = getIntent().getStringExtra("extra_fiend_user_name");
            friendshipId = getIntent().getLongExtra("friendshipId", 0);
        }
        // The loading dialog stays until getEmergencyContactListEvent arrives, and until then the
        // switch keeps its default state.
        showLoading();
        EmergencyContactApi.requestEmergencyContactList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClose(HintDialog dialog) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriendDelete(ApiFriendDeleteResponse friendDeleteResponse) {
        if (friendDeleteResponse.getCode() == 0) {
            deleteDialog.dismiss();
            ToastUtils.show(activity, "删除成功");
            setResult(1001, new Intent());
            finish();
        } else {
            ToastUtils.show(activity, friendDeleteResponse.getMessage());
        }
    }

    /**
     * Every response, success or failure, dismisses the loading dialog first; the revert below
     * happens in code, so the isPressed check keeps it from sending a second request.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestSettingEmergencyContact(ApiFriendMarkEmergencyContactResponse resp) {
        dismissProgressDialog();
        if (resp.getCode() == 0) {
            ToastUtils.show(activity, "设置成功");
        } else {
            // The server kept the old state: the switch goes back to it.
            emergencySwitch.setChecked(!emergencySwitch.isChecked());
            ToastUtils.show(activity, resp.getMessage());
        }
    }
}
