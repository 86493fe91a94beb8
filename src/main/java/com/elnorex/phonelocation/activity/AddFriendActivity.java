/*
 * Lets the user send a friend request by phone number with an optional remark. Input is checked
 * the same way from the add button and from the commit menu item, and then FriendApi.requestFriend
 * is called. The reply arrives later as an ApiResponse event through EventBus and is handled in
 * requestFriend on the main thread. The activity registers on the bus in initViews and unregisters
 * in onDestroy, so replies reach it only while it exists.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendActivity extends BaseActivity {

    private AppCompatEditText phoneEdit;
    private TextView notInstallHint;
    private AppCompatEditText nameEdit;

    /**
     * Opens this screen with the phone number prefilled. A null or empty number leaves the field
     * blank and keeps focus from moving to the remark field.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        showReturnButton();
        setTitle("添加朋友");
        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.btAdd).setOnClickListener(this);
        notInstallHint = (TextView) findViewById(R.id.tvNotInstall);
        phoneEdit = (AppCompatEditText) findViewById(R.id.etPhone);
        nameEdit = (AppCompatEditText) findViewById(R.id.etName);
        phoneEdit.setText(phone);
        if (!TextUtils.isEmpty(phone)) {
            nameEdit.requestFocus();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btAdd:
                // Three checks run in order before any request: the number must not be empty, must
                // pass PhoneUtils.isPhoneNumber, and must not equal the cached login user name,
                // which blocks adding oneself.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入朋友手机号码");
                    return;
                }
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
                    return;
                }

                if (phone.equals(CacheUtils.getLoginData().getUserName())) {
                    ToastUtils.show(this, "不能添加自己为好友");
                    return;
                }
                // The loading indicator stays up until the ApiResponse event arrives and
                // requestFriend dismisses it.
                showLoading();
                FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(phone).setFriendRemark(nameEdit.getText().toString().trim()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs the same three checks as the add button. Each failed check shows a toast and still
        // hands the item to the base class.
        if (item.getItemId() == R.id.menu_commit) {
            String phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(AddFriendActivity.this, "请输入朋友手机号码");
                return super.onOptionsItemSelected(item);
            }
            if (!PhoneUtils.isPhoneNumber(phone)) {
                ToastUtils.show(AddFriendActivity.this, getString(R.string.username_only_input_phone_number));
                return super.onOptionsItemSelected(item);
            }
            if (phone.equals(CacheUtils.getLoginData().getUserName())) {
                ToastUtils.show(AddFriendActivity.this, "不能添加自己为好友");
                return super.onOptionsItemSelected(item);
            }
            FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(phone).setFriendRemark(nameEdit.getText().toString().trim()));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any ApiResponse posted on the default bus while this activity is registered lands here. Code
     * 101 reveals the not-installed hint and keeps the screen open. Any other code hides the hint,
     * toasts either success or the server message, and closes the screen only when success() is
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        dismissProgressDialog();
        if (response.getCode() == 101) {
            notInstallHint.setVisibility(View.VISIBLE);
        } else {
            notInstallHint.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, response.success() ? "发送请求成功" : response.getMessage(), Toast.LENGTH_LONG).show();
            hideKeyboard();
            if (response.success()) {
                finish();
            }
        }
    }

}
