/*
 * HttpUtils.getService turns this interface into a proxy, so each method name is the URL path
 * under api/ and each generic return type is what Gson parses the reply into. Renaming a method
 * changes the endpoint it calls, and changing a return type changes which fields are read. Every
 * method takes one BaseDto-derived body and blocks until the server answers or the call fails.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.MissingPersonInfo;
import com.elnorex.phonelocation.net.net.ApiFriendDeleteResponse;
import com.elnorex.phonelocation.net.net.ApiFriendMarkEmergencyContactResponse;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.ApiUpdateFriendRemarkResponse;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.MarkEmergencyContactDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyLocationRequestDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The backend's calls: each is a POST to api/&lt;method name&gt; with the DTO as JSON body (see HttpUtils).
 */
public interface CommonApiService {
    /**
     * Returns the token, features and configs; the token only travels on later calls once this
     * LoginVO is saved with CacheUtils.setLoginData, since HttpUtils reads it from there.
     */
    DataResponse<LoginVO> login(RegisterUserDto dto);

    /**
     * Same body as login, but no data comes back; success shows only in the code.
     */
    ApiResponse register(RegisterUserDto dto);

    /**
     * Needs the code that sendSmsCode sent to the same phone.
     */
    ApiResponse registerBySmsCode(RegisterBySmsCodeDto dto);

    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    /**
     * Server config as a plain string map, the same shape as LoginVO's configs.
     */
    DataResponse<Map<String, String>> configs(BaseDto dto);

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    ApiResponse newDeviceUser(ApplicationDto dto);

    /**
     * Data is a boxed Boolean, null in a failure reply, so unboxing it without checking the code
     * can throw.
     */
    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    ApiResponse sendSos(SendSosDto dto);

    ApiResponse sendIsafe(BaseDto dto);

    DataResponse<PagedList<SosInfoVO>> receivedSosList(ReceivedSosListDto dto);

    /**
     * friendList and friendRequestList take the same FriendListDto; its pageIndex picks the page,
     * with a page size of 20.
     */
    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    DataResponse<AttentionPagedList<UserVO>> attentionList(FriendListDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    /**
     * The reply has code and message only, so the answer lies in the code.
     */
    ApiQueryIsFriendResponse queryIsFriend(RequestFriendDto dto);

    DataResponse<PagedList<JPushBean>> friendRequestList(FriendListDto dto);

    ApiRequestFriendResponse processRequestFriend(ProcessRequestFriendDto dto);

    ApiUpdateFriendRemarkResponse updateFriendRemark(UpdateFriendRemarkDto dto);

    ApiFriendDeleteResponse deleteFriend(DeleteFriendDto dto);

    ApiFriendMarkEmergencyContactResponse markEmergencyContact(MarkEmergencyContactDto dto);

    /**
     * Unpaged: the whole list comes in one reply.
     */
    DataResponse<List<UserVO>> emergencyContactList(BaseDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    /**
     * LocationHistory times are parsed from epoch milliseconds by the Timestamp adapter in
     * HttpUtils.
     */
    DataResponse<List<LocationHistory>> queryLocationHistory(QueryLocationHistoryDto dto);

    ApiResponse requestLocation(RequestLocationDto dto);

    ApiResponse replyLocationRequest(ReplyLocationRequestDto dto);

    DataResponse<List<ProductVO>> products(BaseDto dto);

    /**
     * The orderNo in this reply is what OrderStatusDto takes when orderStatus asks for the pay
     * status.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    /**
     * Same element type as LoginVO's userFeatures, which CacheUtils.canUse checks.
     */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    DataResponse<List<MissingPersonInfo>> missingPersonList(BaseDto dto);
}
