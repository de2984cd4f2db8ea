/*
 * Declares the account calls as RxJava Observables wrapping the common response. logout sends the
 * token as a header; the others are form-encoded POSTs. The login screen sends SMS codes through
 * getUcApiService, the settings logout goes through getLdApiService, and the password check feeds
 * the account cancellation in PWRCheckPwdActivity.
 */
package com.selmelia.android.powersdk.page.setting;

import com.selmelia.android.powersdk.component.net.PWRBaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 账号: 退出登录(登录网关), 短信验证码, 密码校验, 忘记密码时重置和注销(用户中心)
 */
public interface PwrAccountApiService {

    /**
     * Has no body fields; the token in the Authorization header is all it sends.
     */
    @POST("logout")
    Observable<PWRBaseResponse<Object>> logout(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("uc/sms/send")
    Observable<PWRBaseResponse<Object>> sendSmsCode(@Field("phone") String phone);

    /**
     * Only checks the password; the cancellation that follows is a separate cancelAccount call.
     */
    @FormUrlEncoded
    @POST("uc/password/check")
    Observable<PWRBaseResponse<Object>> checkPassword(@Field("password") String password);

    // 以发到手机的短信验证码确认, 设置新密码
    @FormUrlEncoded
    @POST("uc/password/reset")
    Observable<PWRBaseResponse<Object>> resetPassword(@Field("phone") String phone, @Field("code") String code,
                                                      @Field("password") String password);

    // 以短信验证码或登录密码确认注销, 另一个传 null
    @FormUrlEncoded
    @POST("uc/account/cancel")
    Observable<PWRBaseResponse<Object>> cancelAccount(@Field("code") String code, @Field("password") String password);
}
