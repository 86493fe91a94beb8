/*
 * Wraps the account calls to the shared API service so that each runs on the network I/O executor
 * and reports back only through the default EventBus, never by return value. Each method gets the
 * CommonApiService from HttpUtils inside the background task, makes one blocking call and posts
 * exactly one event. That event is a result event for the screen, or a TokenEvent when the server
 * answers with code 900. Callers must have a subscriber registered for the matching event type
 * before calling, or the outcome is lost.
 */
package com.elnorex.phonelocation.activity.remote;

import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AccountRequests {
    public static void sendSmsCode(SendSmsCodeDto model) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            ApiResponse response = service.sendSmsCode(model);
            // The 900 check comes before any success test here, so a code of 900 posts TokenEvent
            // whatever success() reports. A null response falls through to the last branch, a
            // failed SendSMSEvent with a fixed retry message.
            if (response != null && 900 != response.getCode()) {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            } else if (response != null) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(false).setMsg("连接失败，请重试！"));
            }
        });
    }

    public static void deleteUser(String phone) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            ApiResponse response = service.deleteUserBySelf(new DeleteUserBySelfDto(phone));
            // Unlike sendSmsCode, success() is tested first, so a successful response never
            // triggers TokenEvent; only a failed one with code 900 does.
            if (response.success()) {
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(response.success()));
            } else if (900 == response.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            }
        });
    }

    public static void fetchConfigs() {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            DataResponse<Map<String, String>> response = service.configs(new BaseDto());
            // Only the exact string "true" under the key need_sms_verification_code turns
            // verification on. A missing key, "TRUE" or any other value gives false.
            if (response.success() && response.getData() != null) {
                String needSmsVerificationCodeStr = response.getData().get("need_sms_verification_code");
                EventBus.getDefault().post(new ConfigEvent()
                        .setNeedVerificationCode("true".equals(needSmsVerificationCodeStr))
                        .setMsg(response.getMessage()));
            } else if (900 == response.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                // None of the ConfigEvent setters are called here, so subscribers see its default
                // values.
                EventBus.getDefault().post(new ConfigEvent());
            }
        });
    }

    public static void register(String phone, String passwd) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            RegisterUserDto model = new RegisterUserDto(phone, passwd);
            ApiResponse response = service.register(model);
            // Success is signalled in the RegisterResponseBean head as result code "0". The
            // failure branch leaves the code unset and carries only the server message, so
            // subscribers tell the two apart by comparing the code with "0".
            if (response.success()) {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean()
                        .setResultCode("0")));
            } else if (900 == response.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean()
                        .setResultMsg(response.getMessage())));
            }
        });
    }

    public static void registerBySmsCode(String phone, String passwd, String code) {
        AppExecutors.runNetworkIO(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            // The phone number is passed as both the first and third constructor argument,
            // alongside the password and the SMS code. The outcome is reported in the same
            // RegisterResponseBean shape as register.
            RegisterBySmsCodeDto model = new RegisterBySmsCodeDto(phone, passwd, phone, code);
            ApiResponse response = service.registerBySmsCode(model);
            if (response.success()) {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean()
                        .setResultCode("0")));
            } else if (900 == response.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            }  else {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean()
                        .setResultMsg(response.getMessage())));
            }
        });
    }
}
