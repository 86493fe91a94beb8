/*
 * Main screen: it hosts HomeFragment next to an end-side drawer menu, and it walks the user
 * through pending friend requests one dialog at a time. onCreate registers for EventBus, copies
 * the map style file and builds the drawer. It then shows the membership label, starts push and
 * asks for the first page of friend requests. Results come back as EventBus events on the main
 * thread: request pages, the account deletion outcome and token expiry. Logout and account
 * deletion both run clearLocalUserData and then open LoginActivity.
 */
package com.elnorex.phonelocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.shxjwl.xlddw.R;
import com.elnorex.ad.utils.MarketUtils;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.CustomerServiceActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.Setting1Activity;
import com.elnorex.phonelocation.activity.ShareActivity;
import com.elnorex.phonelocation.activity.UserAgreementActivity;
import com.elnorex.phonelocation.activity.remote.AccountRequests;
import com.elnorex.phonelocation.activity.remote.FriendApi;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.ExitDialog;
import com.elnorex.phonelocation.dialog.InputPasswordDialog;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.help.AgreementHelper;
import com.elnorex.phonelocation.location.LocationHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.push.EventManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener {

    /**
     * Created in onCreate; onBackPressed lets it take the back press before the activity does.
     */
    private HomeFragment homeFragment;
    private DrawerLayout drawerLayout; // 侧滑功能抽屉布局
    private View memberView; // 开通界面
    private TextView nameText; // 用户
    /**
     * Page of the pending friend requests to fetch next; only requestListEvent advances it.
     */
    private int pageIndex = 0; // 分页
    /**
     * Position in pendingRequests of the request being shown or checked next. Every answered or
     * skipped request moves it forward by one, and it is never reset, so requests already passed
     * are not shown again.
     */
    private int requestIndex = 0; // 请求的索引
    /**
     * Collects every page delivered to requestListEvent in arrival order; processNextRequest reads
     * it by requestIndex.
     */
    private List<JPushBean> pendingRequests = new ArrayList<>(); // 待处理的请求集合
    /**
     * User names answered in this activity. A later pending request carrying a name already here
     * is skipped without a dialog.
     */
    private List<String> handledUsers = new ArrayList<>(); // 已处理的用户名

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadFriendRequests so the friend-request result event is not missed;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        //开启地图定制化
        copyMapStyleConfig(this, "custom_map_config.json");
        // initViews must run before initDrawerMenu and updateMemberStatus, which look up views and
        // rely on the drawer being set up.
        this.initViews();
        this.initDrawerMenu();

        // 身份
        updateMemberStatus();
        // The application context is passed, and the push alias is taken from the cached user name
        // at this moment.
        PushHelper.startPush(this.getApplicationContext());

        // 执行好友请求
        loadFriendRequests();

        homeFragment = new HomeFragment();
        // commitAllowingStateLoss lets the transaction go through even when it runs after the
        // activity state has been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment).commitAllowingStateLoss();

        // 检查是否已添加微信支付回调页面
        try {
            // Looks up the class <package>.wxapi.WXPayEntryActivity by reflection. If it is
            // absent, a blocking notice is shown; outside touches will not dismiss it.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付WXPayEntryActivity")
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

    }

    @Override
    public void showCustomerService() {
        Intent intent = new Intent(activity, CustomerServiceActivity.class);
        startActivity(intent);
    }

    @Override
    public void toggleSlideBar() {
        // The drawer closes when it is visible and not locked open; otherwise it opens unless
        // locked closed. Example: visible and unlocked closes it, while hidden and
        // LOCK_MODE_LOCKED_CLOSED does nothing.
        int status = drawerLayout.getDrawerLockMode(Gravity.END);
        // 如果侧滑抽屉已经显现，且非锁定状态。隐藏侧滑抽屉
        if (drawerLayout.isDrawerVisible(Gravity.END) && status != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (status != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 is the request code used when PayActivity is opened from the member card. The label
        // is refreshed whatever resultCode comes back.
        if (requestCode == 2002) {
            updateMemberStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then lets the fragment consume it. Failing both, the task
        // moves to the background instead of finishing the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (homeFragment != null && homeFragment.handleBackPressed()) {
            return;
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed here do nothing beyond what super.onClick does.
        int id = v.getId();
        switch (id) {
            case R.id.privacy:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PRIVACY_POLICY);
                break;
            case R.id.aboutRelative:
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.rlLayout:
                showCancelAccountDialog();
                break;
            case R.id.comment:
                MarketUtils.goToMarket(activity);
                break;
            case R.id.protocolRelative:
                UserAgreementActivity.start(this, UserAgreementActivity.TYPE_PROTOCOL);
                break;
            case R.id.ivSetting:
                Intent intentSetting = new Intent(activity, Setting1Activity.class);
                startActivity(intentSetting);
                break;
            case R.id.cvMember:
                // A tap that PhoneUtils.isFastClick flags is dropped, so PayActivity is not
                // started again from rapid repeated taps.
                if (!PhoneUtils.isFastClick()) {
                    startActivityForResult(new Intent(activity, PayActivity.class), 2002);
                }
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            case R.id.share:
                Intent shareIntent = new Intent(activity, ShareActivity.class);
                startActivity(shareIntent);
                break;
        }
    }

    @Override
    protected void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 侧滑抽屉列表
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // 侧滑抽屉开启,监控该状态
                memberView.setVisibility(AgreementHelper.shouldShowMember() ? View.VISIBLE : View.GONE);
                updateMemberStatus();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // 滑动阴影颜色
        drawerLayout.setScrimColor(Color.parseColor("#4c000000"));
    }

    /**
     * 初始化侧滑菜单
     */
    private void initDrawerMenu() {
        memberView = findViewById(R.id.cvMember);
        memberView.setOnClickListener(this);
        memberView.setVisibility(AgreementHelper.shouldShowMember() ? View.VISIBLE : View.GONE);

        nameText = (TextView) findViewById(R.id.tvName);
        // The name is read from cached credentials once here; the drawer open does not refresh it.
        String userName = CacheUtils.getUserPassword().getUserName();
        nameText.setText(userName);

        findViewById(R.id.aboutRelative).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.ivSetting).setOnClickListener(this);
        findViewById(R.id.protocolRelative).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        findViewById(R.id.rlLayout).setOnClickListener(this);

        TextView kefuTextView = findViewById(R.id.tvKefuQQ);
        // Shows the config value stored under the key KEFU_QQ.
        kefuTextView.setText(AppUtils.getConfigValue("KEFU_QQ"));
    }

    /**
     * 更新会员状态
     */
    private void updateMemberStatus() {
        TextView tvMember = (TextView) findViewById(R.id.tvMember);
        // The text depends only on whether CacheUtils allows FeatureEnum.LOCATION.
        tvMember.setText(CacheUtils.canUse(FeatureEnum.LOCATION) ? "已开通Plus会员" : "暂未开通Plus会员");
    }

    /**
     * 好友请求列表结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent getRequestAddFriendListEvent) {
        // A null event or list returns at once: no further page is fetched and no dialog is
        // started.
        if (getRequestAddFriendListEvent == null) {
            return;
        }
        List<JPushBean> jPushBeanList = getRequestAddFriendListEvent.getjPushBeanList();
        if (jPushBeanList == null) {
            return;
        }

        pendingRequests.addAll(jPushBeanList);

        int totalPage = getRequestAddFriendListEvent.getTotalPage();
        // A totalPage of 200 or more fetches the next page; anything smaller starts the dialogs.
        // Example: totalPage 250 raises pageIndex from 0 to 1 and requests page 1; if that reply
        // has totalPage 3, processNextRequest runs over both pages' entries.
        if (totalPage >= 200) {
            pageIndex += 1;
            loadFriendRequests();
        } else {
            // 处理下一个请求逻辑
            processNextRequest();
        }
    }

    /**
     * 处理下一个请求
     */
    private void processNextRequest() {
        // Runs only while requestIndex < size. With 3 entries and requestIndex 3 nothing happens,
        // and the chain ends until new entries arrive.
        if (pendingRequests.size() - 1 >= requestIndex) {
            // Skipped duplicates recurse straight into the next index, so a run of them is passed
            // over in one call. The first unhandled entry stops the chain until its dialog is
            // answered.
            final JPushBean request = pendingRequests.get(requestIndex);
            // 检查当前请求的用户名是否已经在已处理的集合中
            if (handledUsers.contains(request.getUserName())) {
                // 当前请求已被处理过，跳过该请求
                requestIndex++;
                processNextRequest(); // 继续处理下一个请求
            } else {
                // 当前请求未被处理过，执行处理逻辑
                showFriendRequestDialog(request);
            }
        }
    }

    /**
     * 显示好友请求
     */
    protected void showFriendRequestDialog(final JPushBean request) {
        // The dialog cannot be cancelled, so the chain only continues once the user accepts or
        // rejects.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", request.getUserName() + "\t请求添加好友", "同意");
        builder.setNotCancelable();
        builder.setSecondaryText("拒绝");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onSecondary() {
                // Both buttons send the request id with an accept flag, record the user name and
                // move to the next entry. The next dialog is shown right after the call, without
                // waiting for any result event.
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(request.getId()).setAccept(false));
                // 请求已处理完成，递增请求索引
                requestIndex++;
                handledUsers.add(request.getUserName());
                processNextRequest();
            }

            @Override
            public void onPrimary() {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(request.getId()).setAccept(true));
                // 请求已处理完成，递增请求索引
                requestIndex++;
                handledUsers.add(request.getUserName());
                processNextRequest();
            }
        });
        builder.show(false);
    }

    /**
     * 展示注销弹窗
     */
    private void showCancelAccountDialog() {
        // Deletion takes two steps: confirm here, then enter the password. onQuery shows the
        // loading indicator and calls AccountRequests.deleteUser; the outcome arrives later in
        // deleteUser, which hides it again.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity, "提示", "确定注销该帐号吗？\n注销后将会清空该帐号所有数据", "注销");
        builder.setSecondaryText("取消");
        builder.setCallback(new CommonDialog.Callback() {
            @Override
            public void onPrimary() {
                // 输入密码后回调
                InputPasswordDialog passwordDialog = new InputPasswordDialog(activity);
                passwordDialog.setCallback(new InputPasswordDialog.PasswordListener() {
                    @Override
                    public void onQuery(String password) {
                        MainActivity.this.showLoading();
                        AccountRequests.deleteUser(password);
                    }
                });
                passwordDialog.show();

            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(true);
    }

    /**
     * 展示退出登录弹窗
     */
    private void showLogoutDialog() {
        ExitDialog exitDialog = new ExitDialog(activity);
        exitDialog.setCallback(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm(ExitDialog exitDialog) {
                // clearLocalUserData finishes every tracked activity, including this one, before
                // LoginActivity is started.
                clearLocalUserData();
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        exitDialog.show();
    }

    private void loadFriendRequests() {
        // Asks for page pageIndex; the reply arrives as a GetRequestAddFriendListEvent in
        // requestListEvent.
        FriendApi.getPendingFriendRequests(new FriendListDto().setPageIndex(pageIndex));
    }

    /**
     * Copies assets/customConfigDir/<fileName> into the app files directory and points the map
     * style there. For example, "custom_map_config.json" becomes
     * <filesDir>/custom_map_config.json.
     */
    private void copyMapStyleConfig(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        String filesDir = null;
        try {
            inputStream = context.getAssets().open("customConfigDir/" + fileName);
            // The asset size is taken from available() and read with a single read call into a
            // buffer of that size.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            // 获取应用内部存储路径
            filesDir = context.getFilesDir().getAbsolutePath();
            File outputFile = new File(filesDir + "/" + fileName);
            // Any earlier copy is deleted and recreated, so each launch writes the current asset
            // over it.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            outputStream = new FileOutputStream(outputFile);
            outputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The style path is set after the finally block, whether or not the copy succeeded.
        MapView.setCustomMapStylePath(filesDir + "/" + fileName);
    }

    /**
     * 注销结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUser(DeleteUserEvent deleteUserEvent) {
        // Hides the loading indicator shown in onQuery. Success clears local data and opens login;
        // a failure event shows its message; a null event shows a generic retry message.
        dismissProgressDialog();
        if (deleteUserEvent != null && deleteUserEvent.isSuccess()) {
            Toast.makeText(activity, "注销成功" ,Toast.LENGTH_SHORT).show();
            clearLocalUserData();
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else if (deleteUserEvent != null) {
            // String concatenation turns a null message into the text "null" instead of throwing.
            Toast.makeText(activity, "" + deleteUserEvent.getMsg(),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "注销失败，请重试！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出登录和注销时,清除本地所有用户数据
     */
    private void clearLocalUserData() {
        // 关闭地图定制化
        MapView.setMapCustomEnable(false);
        // 关闭所有页面
        MyApplication.finishAllActivities();
        // 清空本地用户缓存数据
        CacheUtils.setUserNamePassword("", "");
        // 清空定位缓存数据
        LocationHelper mHelper = new LocationHelper(activity);
        // The cached location is reset to latitude 0, longitude 0 and an empty address.
        mHelper.setLatitude(0d);
        mHelper.setLongitude(0d);
        mHelper.setAddress("");
        // 清空sos状态
        SharePreferenceUtils.put("is_sos", false);
        // 清空上报时间
        SharePreferenceUtils.remove("save_time");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent tokenEvent) {
        // Only a toast is shown; the user stays signed in until they log out themselves.
        Toast.makeText(this, "登录失效，请退出重新登录！",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from EventManager and from EventBus, matching the EventBus
        // registration in onCreate.
        EventManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

}
