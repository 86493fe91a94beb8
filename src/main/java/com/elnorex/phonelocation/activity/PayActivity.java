/*
 * Membership purchase screen: it loads products, lets the user pick one product and a payment
 * channel, starts payment through PayManager, and confirms it by polling the order status on the
 * server. Communication runs over EventBus, and every handler runs on the main thread. The product
 * list arrives as a List<ProductVO> in VipBus, the payment outcome as a PayEvent in payEvent, and
 * the polling thread's verdict as a PayResultEvent in payResultEvent. The AtomicBoolean polling
 * flag is shared between the main thread, which starts polling, and the network IO thread, which
 * stops it on a final status. On success, the refreshed user features are stored in the cached
 * login data before the result dialog closes the screen.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.shxjwl.xlddw.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elnorex.phonelocation.activity.remote.PayManager;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.PhoneUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private ProductAdapter productAdapter;
    private RecyclerView recyclerView;
    private Button payButton;
    private AppCompatEditText phoneInput;
    private boolean useAlipay = false;
    private ImageView alipayIcon;
    private ImageView wechatIcon;
    /**
     * Atomic so that a clear from one thread is seen by the loop running on the other.
     */
    private AtomicBoolean polling = new AtomicBoolean(false);

    /**
     * Runs after a successful payment; the progress dialog cannot be cancelled and stays until
     * payResultEvent dismisses it.
     */
    private void syncPayStatus(String orderNo) {
        showProgressDialog("温馨提示", "正在同步支付数据,请稍后...", false);
        polling.set(true);
        // Polling makes blocking network calls and sleeps, so it runs on the network IO executor
        // rather than the UI thread.
        AppExecutors.runNetworkIO(() -> {
            pollOrderStatus(orderNo);
        });
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        showReturnButton();
        setTitle("订阅会员服务");
        this.recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        phoneInput = findViewById(R.id.etPhone);
        alipayView = findViewById(R.id.alipay);
        wechatPayView = findViewById(R.id.wechatPay);
        alipayIcon = findViewById(R.id.ivAlipay);
        wechatIcon = findViewById(R.id.ivWechat);
        alipayView.setOnClickListener(this);
        wechatPayView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        setupProductList();
        // The WeChat option is hidden when the cached login config has no "wxappId", and Alipay is
        // hidden when "disableAlipay" is true.
        boolean hidePay = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        wechatPayView.setVisibility(hidePay ? View.GONE : View.VISIBLE);
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        alipayView.setVisibility(!disableAlipay ? View.VISIBLE : View.GONE);
        // The default channel is Alipay when it is enabled, otherwise WeChat.
        selectPayType(!disableAlipay);
        loadProducts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay2;
    }


    /**
     * 加载商品
     */
    private void loadProducts() {
        showLoading();
        PayManager.getProducts();
    }

    private void setupProductList() {
        productAdapter = new ProductAdapter(this);
        this.recyclerView.setAdapter(productAdapter);
        // Products are laid out in a three-column grid.
        this.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    private void pollOrderStatus(String orderNo) {
        CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
        // Repeats until a final status clears the flag: PENDING waits 3 s and asks again, while
        // PAID, REFUNDED and CLOSED stop the loop and post a PayResultEvent. A non-success
        // response, or any other status, repeats the loop without waiting.
        while (this.polling.get()) {
            DataResponse<OrderVO> dataResponse = commonApiService.orderStatus(new OrderStatusDto(orderNo));
            if (dataResponse.success()) {
                switch (dataResponse.getData().getPayStatus()) {
                    case PENDING:
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            // An interruption is only logged, and the loop keeps going while the
                            // flag is set.
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        // The flag is cleared first, so the loop ends after this case even if the
                        // feature request fails.
                        this.polling.set(false);
                        DataResponse<List<UserFeatureVO>> listDataResponse = commonApiService.userFeatures(new BaseDto());
                        if (listDataResponse.success()) {
                            // Read-modify-write of the cached login data, so later reads of the
                            // cache see the purchased features.
                            LoginVO loginData = CacheUtils.getLoginData();
                            loginData.setUserFeatures(listDataResponse.getData());
                            CacheUtils.setLoginData(loginData);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case REFUNDED:
                        this.polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                    case CLOSED:
                        this.polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                }
            }
        }
    }

    private void submitPayment() {
        // Guards run in order: network, then phone number, then product selection.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String number = this.phoneInput.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(number)) {
            phoneInput.setError("请输入联系手机");
            ToastUtils.show(this, "请输入联系手机");
            return;
        } else {
            // A valid number restores the normal input background.
            phoneInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
        }
        // The useAlipay flag maps to the app-payment type of the matching channel.
        PayTypeEnum payTypeEnum = this.useAlipay ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;

        // The number is read and trimmed again, and payment starts only when the adapter has a
        // selected product.
        if (productAdapter != null && productAdapter.getSelectedProduct() != null)
            PayManager.pay(this, this.productAdapter.getSelectedProduct(), payTypeEnum, this.phoneInput.getText().toString().trim());
        else
            Toast.makeText(activity, "请选择商品", Toast.LENGTH_SHORT).show();
    }

    private void selectPayType(boolean isAliPay) {
        this.useAlipay = isAliPay;
        // The two icons mirror each other, so exactly one shows as selected.
        alipayIcon.setImageResource(useAlipay ? R.drawable.ic_pay_type_check_select : R.drawable.ic_pay_type_check_dafault);
        wechatIcon.setImageResource(useAlipay ? R.drawable.ic_pay_type_check_dafault : R.drawable.ic_pay_type_check_select);
    }

    private void updateProducts(List<ProductVO> productList) {
        if (this.productAdapter != null) this.productAdapter.setProductList(productList);
    }

    private void showInitError() {
        // The pay button is made unclickable, and the dialog's retry calls loadProducts again.
        this.payButton.setClickable(false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("初始化数据失败，请重试！").setCancelable(true).setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PayActivity.this.loadProducts();
            }
        }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showResultDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both success and failure dialogs return RESULT_OK and close the screen.
                setResult(RESULT_OK);
                finish();
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void VipBus(List<ProductVO> list) {
        // A null or empty list shows the retry dialog. Otherwise the first product is preselected
        // and marked checked before the adapter receives the list; with three products, the first
        // one appears highlighted.
        if (list == null || list.size() <= 0) showInitError();
        else {
            this.productAdapter.setSelectedProduct(list.get(0));
            this.productAdapter.getSelectedProduct().setChecked(true);
            updateProducts(list);
        }
        // The loading indicator from loadProducts is dismissed in both branches.
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alipay:
                selectPayType(true);
                break;
            case R.id.pay_btn:
                submitPayment();
                break;
            case R.id.wechatPay:
                selectPayType(false);
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Clears PayDao's reference to this activity before teardown.
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("onReq", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("onResp", "onResp");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        // Only a succeeded payment starts status polling for its order number; a failure just
        // shows its message.
        if (payEvent.isSucceed()) syncPayStatus(payEvent.getOrderNo());
        else Toast.makeText(activity, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        // Closes the sync dialog opened by syncPayStatus; a null event falls back to a generic
        // failure message.
        dismissProgressDialog();
        if (payResultEvent != null) {
            if (payResultEvent.isSuccess()) showResultDialog("提示", "开通成功");
            else showResultDialog("提示", payResultEvent.getResult());
        } else showResultDialog("提示", "数据同步失败，请重新登录或联系客服");
    }

    /**
     * Assigned in initViews, before setupProductList and selectPayType run.
     */
    private View alipayView;
    private View wechatPayView;

}
