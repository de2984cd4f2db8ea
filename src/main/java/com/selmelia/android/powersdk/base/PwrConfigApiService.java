/*
 * Retrofit declaration of the login-config request: a GET to login/config with the app id as query
 * parameter, answered as a PwrLoginConfig wrapped in PWRBaseResponse.
 */
package com.selmelia.android.powersdk.base;

import com.selmelia.android.powersdk.base.bean.PwrLoginConfig;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 登录网关: 应用的登录配置
 */
public interface PwrConfigApiService {

    @GET("login/config")
    Observable<PWRBaseResponse<PwrLoginConfig>> getLoginConfig(@Query("appId") String appId);
}
