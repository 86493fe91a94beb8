/*
 * Gives every screen a shared lifecycle and a shared set of handlers for pushed messages. onCreate
 * inflates the subclass layout from getLayoutId, registers the screen with MyApplication, sets up
 * the optional title bar, runs initViews and then joins EventManager as a listener; onDestroy
 * undoes each of these steps. Push callbacks show friend-request, location-request,
 * location-reply, SOS and safe notices as dialogs, and the user's choice goes to FriendApi or
 * LastLocationRequester. The progress helpers all share one ProgressDialog per screen, created
 * when it is first needed.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.shxjwl.xlddw.R;
import com.umeng.analytics.MobclickAgent;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.activity.remote.LastLocationRequester;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.HelpMeMsg;
import com.elnorex.phonelocation.bean.ISafeMsg;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.push.EventManager;

import de.greenrobot.event.EventBus;

/**
 * Implements OnClickListener with an empty onClick, so subclasses can call super.onClick(v) first
 * without effect.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, EventManager.Listener {

    /**
     * Assigned to this in onCreate before initTitleBar and initViews, so subclass code and dialog
     * callbacks can rely on it after that point.
     */
    protected Activity activity;
    /**
     * Both title views stay null when the layout lacks ivReturn or toolbar_title, which is why
     * every method that touches them checks for null.
     */
    private TextView titleView;
    private View returnView;

    /**
     * Built with this activity when it first shows it, and releaseProgressDialog sets it back to
     * null in onDestroy.
     */
    private ProgressDialog progressDialog;


    /**
     * Read once at the start of onCreate; the returned layout must contain every view that
     * initViews looks up.
     */
    protected abstract int getLayoutId();

    /**
     * Sets the app name as the default title, which a subclass's setTitle call after
     * super.onCreate then replaces, and makes the return view act like the back key.
     */
    private void initTitleBar() {
        returnView = findViewById(R.id.ivReturn);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(AppUtils.getAppName());
        }
        if (returnView != null) {
            returnView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        }

        applyTitleStyle();

    }


    /**
     * Runs after the content view and title bar exist but before EventManager registration, and
     * before any subclass onCreate code placed after super.onCreate.
     */
    protected abstract void initViews();

    /**
     * Primary accepts and secondary rejects, and both send the bean's id as the request id, so the
     * bean must carry the id of the incoming request.
     */
    private void showFriendRequestDialog(final JPushBean bean) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "通知", bean.getUserName() + "\t请求添加好友", "同意");
        builder.setSecondaryText("拒绝");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(true));
            }

            @Override
            public void onSecondary() {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(bean.getId()).setAccept(false));
            }
        });
        builder.show(false);
    }

    @Override
    public void showSafeNotice(ISafeMsg msg) {
        // Posted before the dialog appears so that any subscriber reloads its SOS list whether or
        // not the user reads the notice.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        HintDialog dialog = new HintDialog(activity, "SOS提醒", msg.getUserName() + "已安全", "你的朋友已安全", "知道了", null);
        dialog.setDismissOnClick(true);
        dialog.show();
    }

    @Override
    public void onReplyAskLocation(final ReplyAskForFriendLocationMsg message) {
        // An agreement gives a dialog whose button opens LocationActivity for that friend with an
        // empty second argument; a refusal only informs, and neither dialog is set cancelable.
        if (message.getAgreement()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置答复", "(" + message.getFriendUserName() + ")同意了您的查看位置请求，您可以立即查看他的位置", "立即查看");
            builder.setNotCancelable();
            builder.setCallback(new CommonDialog.EmptyCallback() {
                @Override
                public void onPrimary() {
                    LocationActivity.start(activity, message.getFriendUserName(), "");
                }
            });
            builder.show(false);
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置答复", "(" + message.getFriendUserName() + ")拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置", "我知道了");
            builder.setNotCancelable();
            builder.show(false);
        }
    }

    @Override
    public void showAskLocationDialog(final RequestAskForFriendLocationMsg message) {
        // The request code from the incoming message is sent back unchanged with true for allow
        // and false for refuse, so the asking side can match the reply to its request.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "请求获取位置提示", "(" + message.getFriendUserName() + ")请求获取您的位置，是否允许", "允许");
        builder.setSecondaryText("拒绝");
        builder.setNotCancelable();
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                LastLocationRequester.replyLocationRequest(message.getFriendUserName(), message.getRequestCode(), true);
            }

            @Override
            public void onSecondary() {
                LastLocationRequester.replyLocationRequest(message.getFriendUserName(), message.getRequestCode(), false);
            }
        });
        builder.show(false);
    }

    @Override
    public void showHelpAlert(final HelpMeMsg message) {
        // Same list-refresh event as the safe notice, posted before the dialog.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        HintDialog dialog = new HintDialog(activity, "SOS求助", "" + message.getUserName() + "正在向你求助", "你的朋友正在向你发送求助信息，请及时联系提供帮助", "查看位置", "关闭");
        dialog.setCancelableFlag(false);
        dialog.setDismissOnClick(true);
        dialog.setCallback(new HintDialog.HintListener() {

            @Override
            public void onConfirm(HintDialog dialog) {
                // Opens LocationActivity for a result, passing the sender's user name in three
                // argument positions and -1 as the last one.
                LocationActivity.startForResult(activity, message.getUserName(), message.getUserName(), message.getUserName(), -1);
            }

            @Override
            public void onCancel(HintDialog dialog) {
                // Cancel dismisses explicitly, while onClose does nothing here.
                dialog.dismiss();
            }

            @Override
            public void onClose(HintDialog dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onFriendRequest(JPushBean jPushBean) {
        // Null beans are dropped without showing anything.
        if (jPushBean != null) {
            showFriendRequestDialog(jPushBean);
        }

    }

    @Override
    public void onFriendRequestResult(JPushBean jPushBean) {
        if (jPushBean != null) {

            // ACCEPT posts RequestFriendEvent so friend lists reload and then shows a notice;
            // DENIED only shows a notice; any other status shows nothing.
            if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                new CommonDialog.Builder(this, "通知", jPushBean.getOtherUserName() + "\t通过好友请求", "确定").show(false);
            } else if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                new CommonDialog.Builder(this, "通知", jPushBean.getOtherUserName() + "\t拒绝好友请求", "确定").show(false);
            }
        }
    }

    /**
     * Dropping the reference after dismissing means the next showProgressDialog builds a fresh
     * dialog; onDestroy calls this so the dialog does not outlive the screen.
     */
    protected void releaseProgressDialog() {
        dismissProgressDialog();
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Paired with MyApplication.removeActivity in onDestroy.
        MyApplication.addActivity(this);
        activity = this;
        initTitleBar();
        // EventManager registration follows this call, so push callbacks are wired only once the
        // subclass views exist.
        initViews();

        // 事件注册
        EventManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseProgressDialog();
        MyApplication.removeActivity(this);
        EventManager.getInstance().removeListener(this);
    }


    /**
     * Deliberately empty; subclasses override it and route their own view ids.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume, so each visible period is
        // reported as a start and end pair.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }



    /**
     * Hides the soft keyboard only when the input method is active and a focused view has a window
     * token; any exception is printed and swallowed, so callers never see a failure.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive() && this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Keeps the instance for reuse, and does nothing if no dialog was ever shown.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Writes only to the toolbar text view and does not call Activity.setTitle, so a layout
     * without toolbar_title ignores the title.
     */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int textId) {
        if (titleView != null) {
            titleView.setText(textId);
        }
    }

    /**
     * The return view stays visible but no longer responds to taps.
     */
    public void removeReturnListener() {
        if (returnView != null) {
            returnView.setOnClickListener(null);
        }
    }

    public void applyTitleStyle() {
        if (titleView != null) {
            AppUtils.styleTitle(titleView);
        }
    }

    /**
     * Only sets the view to VISIBLE; nothing in this class hides it.
     */
    public void showReturnButton() {
        if (returnView != null) {
            returnView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty title and a cancelable dialog, so the user can dismiss the loading spinner with back.
     */
    protected void showLoading() {
        showProgressDialog("", "加载中...", true);
    }

    /**
     * Reuses this screen's own dialog and updates the title, message and cancelable flag on every call.
     * It calls show only when the dialog is not already showing, so repeated calls do not stack
     * dialogs.
     */
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
