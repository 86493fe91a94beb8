/*
 * Registers a new account with a phone number and password, plus an SMS code step when the
 * server's config asks for one. Every server answer comes back as an EventBus event handled on the
 * main thread, so the activity registers in initViews and unregisters in onDestroy. The config
 * request sent on entry sets needVerification, which shows or hides the code row and picks which
 * register call is made. The send button stays disabled until SendSMSEvent arrives, and after a
 * successful send a 90-second timer holds it. Registering runs a chain of field checks and then a
 * ProtocolDialog; only its onAgree sends the request, and a successful RegisterResponseBean closes
 * the screen.
 */
package com.elnorex.phonelocation.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.AccountRequests;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText confirmEdit;
    /**
     * These three are refilled from the trimmed fields at the start of each validateAndRegister
     * call, so doRegister sends exactly the values that were checked.
     */
    private String username;
    private String password;
    private String confirmPassword;
    private TextView protocolView;
    private CheckBox agreementCheck;
    private CheckBox privacyCheck;
    private Button sendButton;
    private EditText verificationEdit;
    /**
     * Stays false until a ConfigEvent sets it. It decides both whether the code row is visible and
     * which request doRegister sends.
     */
    private boolean needVerification;
    /**
     * Kept in step with the code field by the TextWatcher below rather than read at submit time.
     * It stays null until the user types, and validateAndRegister treats null as empty.
     */
    private String verificationCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        // Registering before the config request is sent means the ConfigEvent answer cannot arrive
        // unheard.
        EventBus.getDefault().register(this);
        setTitle("注册");
        showReturnButton();
        bindViews();
        requestConfigs();
    }

    /**
     * When offline this returns without a request, so no ConfigEvent arrives and needVerification
     * stays false. Otherwise the progress dialog stays up until loadConfigsEvent dismisses it.
     */
    private void requestConfigs() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无法连接网络，请退出重新进入。");
            return;
        }
        showProgressDialog("", "加载中...", false);
        AccountRequests.fetchConfigs();
    }

    private void bindViews() {
        agreementCheck = (CheckBox) findViewById(R.id.cbAgreement);
        privacyCheck = (CheckBox) findViewById(R.id.cbPrivacy);
        accountEdit = (EditText) findViewById(R.id.account_edt);
        pwdEdit = (EditText) findViewById(R.id.pwd_edt);
        confirmEdit = (EditText) findViewById(R.id.con_edt);
        protocolView = (TextView) findViewById(R.id.tvProtocol);
        findViewById(R.id.ivRegister).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvNowLogin).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        // The code row starts hidden until loadConfigsEvent learns whether a code is required.
        findViewById(R.id.llVerification).setVisibility(View.GONE);
        verificationEdit = (EditText) findViewById(R.id.etVerification);
        sendButton = (Button) findViewById(R.id.btSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    Toast.makeText(activity,"请输入手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
                    ToastUtils.show(activity, getString(R.string.username_only_input_phone_number));
                    return;
                }
                // Disabling here blocks a second request while one is pending. The SendSMSEvent
                // answer either starts the countdown or re-enables the button.
                sendButton.setEnabled(false);
                SendSmsCodeDto codeDto = new SendSmsCodeDto(accountEdit.getText().toString().trim());
                AccountRequests.sendSmsCode(codeDto);
            }
        });
        verificationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verificationCode = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reached only from the agreement dialog's onAgree, after every check has passed. The answer
     * comes back as a RegisterResponseBean in registerEventBus.
     */
    private void doRegister() {
        showLoading();
        if (needVerification) {
            AccountRequests.registerBySmsCode(username, password, verificationCode);
        } else {
            AccountRequests.register(username, password);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * order is: network, username, code (when required, at least 4 characters), both passwords
     * present, each 6 to 16 characters, phone format, no special characters, equal passwords, both
     * boxes ticked. For example, the password "abc12" has 5 characters and stops at the length
     * check before the phone format is tested.
     */
    private void validateAndRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请连接网络");
            return;
        }
        username = accountEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();
        confirmPassword = confirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, getString(R.string.username_not_null));
            return;
        }
        if (needVerification) {
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.show(this, "验证码不能为空");
                return;
            }
            if (!TextUtils.isEmpty(verificationCode)) {
                if (verificationCode.length() < 4) {
                    ToastUtils.show(this, "验证码长度不对");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.confirm_password_not_null));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (confirmPassword.length() < 6) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }
        if (confirmPassword.length() > 16) {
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
        if (PhoneUtils.containsSpecialChars(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }
        if (!confirmPassword.equals(password)) {
            ToastUtils.show(this, getString(R.string.password_compare_fail));
            return;
        }
        if (!privacyCheck.isChecked() || !agreementCheck.isChecked()) {
            ToastUtils.show(this, getString(R.string.check_privacy) + "注册");
            return;
        }
        // Passing every check still sends nothing on its own. The request goes out only when the
        // user agrees in this dialog.
        ProtocolDialog userAgreeDialog = new ProtocolDialog(this, true);
        userAgreeDialog.setListener(new ProtocolDialog.ProtocolListener() {
            @Override
            public void onAgree() {
                doRegister();
            }
        });
        userAgreeDialog.show();
    }

    /**
     * A null event keeps needVerification as it was. In either case the send button is re-enabled
     * and the code row is made to match the flag.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loadConfigsEvent(ConfigEvent event) {
        dismissProgressDialog();
        if (event != null) {
            needVerification = event.isNeedVerificationCode();
        }
        sendButton.setEnabled(true);
        findViewById(R.id.llVerification).setVisibility(needVerification ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRegister:
                validateAndRegister();
                break;
            case R.id.tvProtocol:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.tvPrivacy:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PRIVACY_POLICY);
                break;
            case R.id.tvNowLogin:
                finish();
                break;
        }
    }

    /* *
     * EventBus 接受请求结果
     *
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean bean) {
        // Result code "0" means success and closes the screen. Any other code shows the server's
        // message and leaves the form filled in for another try.
        dismissProgressDialog();
        if ("0".equals(bean.getHead().getResultCode())) {
            ToastUtils.show(this, "注册成功!");
            finish();
        } else {
            ToastUtils.show(this, bean.getHead().getResultMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the subscribers above from running on a destroyed activity, and the
        // cancelled countdown stops updating its views.
        EventBus.getDefault().unregister(this);
        countDownTimer.cancel();
    }

    /**
     * Started only after a successful SMS send. Each tick shows whole seconds left by integer
     * division, so 45,300 ms gives "45秒后重发"; onFinish restores the label and enables the button.
     */
    CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling again on every tick overrides a ConfigEvent that re-enables the button
            // mid-countdown, within one second.
            sendButton.setEnabled(false);
            sendButton.setText(millisUntilFinished / 1000 + "秒后重发");

        }

        @Override
        public void onFinish() {
            sendButton.setEnabled(true);
            sendButton.setText("获取验证码");
        }
    };

    /**
     * A failed or null result re-enables the button at once, with no cooldown. The server message
     * is shown only when there is one.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSMSEvent(SendSMSEvent bean) {
        if (bean != null) {
            if (bean.isSuccess()) {
                countDownTimer.start();
            } else {

                sendButton.setEnabled(true);

                if (!TextUtils.isEmpty(bean.getMsg())) {
                    Toast.makeText(this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            sendButton.setEnabled(true);
        }
    }
}
