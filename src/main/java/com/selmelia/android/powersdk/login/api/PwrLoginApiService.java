/*
 * Declares the login call: a form-encoded POST to the relative path "login" with account, password
 * and loginType fields. The login screen sends either its tab type or "sms" as loginType and
 * receives the logged-in user wrapped in the common response.
 */
package com.selmelia.android.powersdk.login.api;

import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录网关: 登录
 */
public interface PwrLoginApiService {

    @FormUrlEncoded
    @POST("login")
    Observable<PWRBaseResponse<PwrLoginedUser>> login(@Field("account") String account, @Field("password") String password,
                                                      @Field("loginType") String loginType);
}
