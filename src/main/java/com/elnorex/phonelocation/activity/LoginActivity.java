/*
 * Drives the login screen: on first launch a privacy dialog must be accepted before anything else,
 * and afterwards any cached account and password are filled in and submitted automatically.
 * attemptLogin validates input locally, then doLogin shows a loading indicator and hands the
 * request to LoginRequests. The reply arrives later as a LoginResponseBean posted on EventBus and
 * is handled on the main thread by loginEventBus. The activity registers with EventBus in
 * initViews, before any request can be sent, and unregisters in onDestroy. The "is_read_protocol"
 * preference is shared between the dialog path and a successful login.
 */
package com.elnorex.phonelocation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.activity.remote.LoginRequests;
import com.elnorex.phonelocation.dialog.PrivacyDialog;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {
    /**
     * Holds the last account and password read from the inputs; doLogin sends exactly these, so
     * attemptLogin must set them first.
     */
    private String username;
    private String password;
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox agreementBox;
    private CheckBox privacyBox;

    @Override
    protected void initViews() {
        // Registration comes before restoreCredentials so the response to an automatic login is
        // not missed.
        EventBus.getDefault().register(this);
        setTitle("登录");
        findLoginViews();
        restoreCredentials();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    private void findLoginViews() {
        agreementBox = findViewById(R.id.cbAgreement);
        privacyBox = findViewById(R.id.cbPrivacy);
        accountInput = findViewById(R.id.account_edt);
        passwordInput = findViewById(R.id.pwd_edt);
        findViewById(R.id.ivLogin).setOnClickListener(this);
        findViewById(R.id.tvProtocol).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvNowRegister).setOnClickListener(this);
    }

    private void restoreCredentials() {
        // The default false means a fresh install always sees the privacy dialog; the cast relies
        // on the helper returning a Boolean for this key.
        boolean isRead = (Boolean) SharePreferenceUtils.get("is_read_protocol", false);
        // Until the dialog is agreed to, no cached credentials are loaded and no automatic login
        // happens; the early return below enforces this.
        if (!isRead) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onAgree() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    // Location permission is requested at runtime only on Android 6.0 (SDK M) or
                    // later, and only when fine location is not yet granted; 100 is the request
                    // code.
                    if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //多个权限
                        requestPermissions(HomeFragment.LOCATION_PERMISSIONS, 100);
                    }
                }

                @Override
                public void onRefuse() {
                    // Refusing the privacy terms closes the login screen entirely.
                    finish();
                }
            });
            privacyDialog.show();
            return;
        }

        //有密码，默認登陸
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        // The cached values are written into the inputs because attemptLogin reads from the
        // inputs, not from these fields.
        accountInput.setText(username);
        passwordInput.setText(password);
        // Auto-login runs only when both cached values are non-empty, and attemptLogin still
        // re-validates them.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            attemptLogin();
        }

    }

    /**
     * Precondition: username and password were already validated by attemptLogin.
     */
    private void doLogin() {
        showLoading();
        LoginRequests.login(username, password);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: network, empty
     * fields, minimum length 6, password at most 16, phone-number format, special characters, then
     * both checkboxes. For example, account "12345" fails the length check before the phone check
     * is reached.
     */
    private void attemptLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
            return;
        }
        // Trimming means an input of " abc123 " is validated and sent as "abc123".
        username = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.password_not_null));
            return;
        }
        // 检查用户账户是否小于6位
        if (username.length() < 6) {
            ToastUtils.show(this, getString(R.string.username_length_not_short_six));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.password_length_not_short_six));
            return;
        }
        // 检查密码是否大于16位
        if (password.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (!PhoneUtils.isPhoneNumber(username)) {
            ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (PhoneUtils.containsSpecialChars(password)) {
            ToastUtils.show(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        // Both the agreement and privacy boxes must be ticked on every login attempt, independent
        // of the first-launch dialog.
        if( !privacyBox.isChecked() || !agreementBox.isChecked() ){
            ToastUtils.show(this, getString(R.string.check_privacy) + "登录");
            return;
        }
        doLogin();
    }

    /**
     * Delivered on the main thread whatever thread posted it, so the view and activity calls here
     * need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean loginBean) {
        // Result code "0" means success: the keyboard is hidden, the protocol flag is set,
        // MainActivity opens, and this screen finishes so Back does not return to it.
        if (loginBean.getHead() != null && "0".equals(loginBean.getHead().getResultCode())) {
            hideKeyboard();
            SharePreferenceUtils.put("is_read_protocol", true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (loginBean.getHead() != null) {
            ToastUtils.show(this, loginBean.getHead().getResultMsg());
            if ("用户名或密码错误".equals(loginBean.getHead().getResultMsg())) {
                passwordInput.setText(null);
            }
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the ids below are dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivLogin:
                attemptLogin();
                break;
            case R.id.tvProtocol:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.tvPrivacy:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PRIVACY_POLICY);
                break;
            case R.id.tvNowRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, a response that arrives late no longer reaches this instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
