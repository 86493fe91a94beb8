/*
 * Shows a 10-second countdown and then sends an SOS carrying the device's coordinates, address and
 * network name, unless the user cancels first. A persisted "is_sos" flag records that an SOS is
 * active. While it is set, opening the screen skips straight to the safe state and the back key is
 * refused. The server answers arrive as EventBus events on the main thread: ApiSendSosResponse
 * sets the flag and switches the UI, and ApiSendIsafeResponse clears it and closes the screen.
 * Cancelling the timer in the cancel button and in onDestroy makes sure no SOS goes out after the
 * user leaves.
 */
package com.elnorex.phonelocation.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.NetworkUtil;
import com.shxjwl.xlddw.R;
import com.elnorex.phonelocation.activity.remote.SosRequests;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.ApiSendIsafeResponse;
import com.elnorex.phonelocation.net.net.ApiSendSosResponse;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.util.ActionUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SOSActivity extends BaseActivity implements View.OnClickListener {

    private TextView callPoliceView;
    private TextView cancelSafetyView;
    private ImageView countDownIcon;
    private ImageView countDownNumber;
    private TextView countDownHint;
    /**
     * True once an SOS has been sent on this or an earlier visit. It turns the cancel button from
     * "abort" into a request to clear the SOS.
     */
    private boolean isSafe;
    private SosCountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sos;
    }

    @Override
    protected void initViews() {
        countDownNumber = (ImageView) findViewById(R.id.ivCountDownNumber);
        countDownIcon = (ImageView) findViewById(R.id.ivCountDownIcon);
        countDownHint = (TextView) findViewById(R.id.tvCountDownHint);
        callPoliceView = (TextView) findViewById(R.id.tvCallPolice);
        cancelSafetyView = (TextView) findViewById(R.id.tvCancelAndSafety);
        callPoliceView.setOnClickListener(this);
        cancelSafetyView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A stored flag means an earlier SOS is still active, so the countdown is skipped.
        // showSafeState uses the view fields, which must already be bound at this point.
        boolean isSOS = (boolean) SharePreferenceUtils.get("is_sos", false);
        if (isSOS) {
            showSafeState();
        } else {
            startCountDown();
        }
    }

    private void startCountDown() {
        // The extra 500 ms keeps the first tick's whole-second value at 10 despite the small delay
        // before the tick runs. For example, 10,497 ms / 1000 = 10.
        countDownTimer = new SosCountDownTimer(10500, 1000);
        countDownTimer.start();
    }

    private void sendSosLocation() {
        // Uses the Wi-Fi name when on Wi-Fi and the mobile network name otherwise.
        String networkName = NetworkUtil.isWifiConnected(activity) ? NetworkUtils.getWifiName(activity) : NetworkUtils.getNetworkName(activity);
        // 去掉网络名两侧的引号
        String netName = networkName.replaceAll("\"", "");
        LocationHelper dyLocation = new LocationHelper(activity);
        SendSosDto sendSosBean = new SendSosDto();
        sendSosBean.setLatituide(dyLocation.getLatitude());
        sendSosBean.setLogituide(dyLocation.getLongitude());
        sendSosBean.setNetName(netName);
        sendSosBean.setAddress(dyLocation.getAddress());
        SosRequests.sendSos(sendSosBean);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvCallPolice:
                ActionUtils.callPhone(activity, "110");
                break;
            case R.id.tvCancelAndSafety:
                // Before the SOS is sent, this button aborts: cancelling the timer stops onFinish
                // from sending after the screen closes. Afterwards it asks the server to clear the
                // SOS, and the screen stays open until requestISafe succeeds.
                if (!isSafe) {
                    cancelCountDown();
                    finish();
                } else {
                    SosRequests.sendIsafe();
                }
                break;
        }
    }

    class SosCountDownTimer extends CountDownTimer {

        public SosCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds value truncates, so 3,400 ms shows 3 and the ic_3 image.
            if (countDownNumber != null && countDownHint != null) {
                int second = (int) (millisUntilFinished / 1000);
                setCountNumberImage(second);
                countDownHint.setText(second + "S倒计时后发起求助");
            }
        }

        @Override
        public void onFinish() {
            // This is the only place the SOS is sent, so a timer cancelled before it finishes
            // means no request.
            if (countDownNumber != null && countDownIcon != null && countDownHint != null) {
                countDownNumber.setVisibility(View.INVISIBLE);
                countDownIcon.setVisibility(View.INVISIBLE);
                countDownHint.setText("");
                sendSosLocation();
            }
        }
    }

    private void showSafeState() {
        countDownNumber.setVisibility(View.INVISIBLE);
        countDownIcon.setVisibility(View.INVISIBLE);
        countDownHint.setText("已向你的紧急联系人发送了求助消息，TA可以查看到你的位置信息。");
        cancelSafetyView.setText("我已安全");
        cancelSafetyView.setTextColor(getResources().getColor(R.color.colorPrimary));
        cancelSafetyView.setBackgroundResource(R.drawable.green_frame_button_selector);
        isSafe = true;
    }

    private void setCountNumberImage(int number) {
        // ic_10 is the fallback for any number outside 0–9, which covers the first tick's 10.
        int resId = R.drawable.ic_10;
        switch (number) {
            case 0:
                resId = R.drawable.ic_0;
                break;
            case 1:
                resId = R.drawable.ic_1;
                break;
            case 2:
                resId = R.drawable.ic_2;
                break;
            case 3:
                resId = R.drawable.ic_3;
                break;
            case 4:
                resId = R.drawable.ic_4;
                break;
            case 5:
                resId = R.drawable.ic_5;
                break;
            case 6:
                resId = R.drawable.ic_6;
                break;
            case 7:
                resId = R.drawable.ic_7;
                break;
            case 8:
                resId = R.drawable.ic_8;
                break;
            case 9:
                resId = R.drawable.ic_9;
                break;
        }
        countDownNumber.setImageResource(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
        EventBus.getDefault().unregister(this);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestSendSos(ApiSendSosResponse bean) {
        // The flag is saved before the UI changes, so both reopening the screen and pressing back
        // respect the sent state. On any other code isSafe stays false and the cancel button still
        // just closes the screen.
        if (bean.getCode() == 0) {
            SharePreferenceUtils.put("is_sos", true);
            showSafeState();
        } else {
            ToastUtils.show(activity,bean.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestISafe(ApiSendIsafeResponse bean) {
        if (bean.getCode() == 0) {
            // Clearing the flag lets the next visit start a fresh countdown and lets back close
            // the screen again.
            SharePreferenceUtils.put("is_sos", false);
            ToastUtils.show(activity, "成功");
            finish();
        } else {
            ToastUtils.show(activity,bean.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key is always consumed. While an SOS is active it only shows a toast; otherwise
        // onBackPressed runs, and the timer is then cancelled in onDestroy.
        boolean isSOS = (boolean) SharePreferenceUtils.get("is_sos", false);
        if (isSOS) {
            ToastUtils.show(activity, "请将状态设置我已安全");
        } else {
            onBackPressed();
        }
        return true;
    }
}
