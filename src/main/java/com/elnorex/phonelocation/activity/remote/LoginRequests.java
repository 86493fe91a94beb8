/*
 * Performs login and new-device registration on the network I/O executor. login sends the phone
 * and password, and on success caches the returned login data and the credentials through
 * CacheUtils. It then reports the outcome as a LoginResponseBean on the default EventBus.
 * registerNewDevice copies the phone.db database and then notifies the server, posting no event.
 */
package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.DatabaseUtils;

import de.greenrobot.event.EventBus;

public class LoginRequests {
    public static void login(String phone, String passwd) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            RegisterUserDto model = new RegisterUserDto(phone, passwd);
            DataResponse<LoginVO> response = service.login(model);
            if (response.success()) {
                // Caching happens before the post, so a subscriber reacting to result code "0" can
                // already read the stored login data and credentials.
                CacheUtils.setLoginData(response.getData());
                CacheUtils.setUserNamePassword(phone, passwd);
                EventBus.getDefault().post(new LoginResponseBean().setHead(new ResponseHeadBean().setResultCode("0")));
            } else {
                // A failed login overwrites any cached login data with an empty LoginVO, so data
                // from an earlier success is not kept. Stored credentials are left as they were.
                CacheUtils.setLoginData(new LoginVO());
                EventBus.getDefault().post(new LoginResponseBean().setHead(new ResponseHeadBean().setResultMsg(response.getMessage())));
            }
        });
    }

    public static void registerNewDevice() {
        AppExecutors.runNetworkIO(() -> {
            // 拷贝数据库
            DatabaseUtils.copyDatabase(MyApplication.appContext, "phone.db");
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            // The server response is discarded and no event is posted, so callers get no signal of
            // success or failure.
            service.newDeviceUser(new ApplicationDto());
        });
    }
}
