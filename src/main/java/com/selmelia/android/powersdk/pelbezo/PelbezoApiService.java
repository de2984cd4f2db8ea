/*
 * Declares one Retrofit endpoint: a form-encoded POST to a URL given on each call, whose wrapped
 * JSON response arrives as an RxJava Observable.
 */
package com.selmelia.android.powersdk.pelbezo;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PelbezoApiService
{

    /**
     * 无限宝的二维码登录接口
     */
    @FormUrlEncoded
    @POST
    Observable<PWRBaseResponse<JSONObject>> pelbezoQrLogin(@Url String url, @FieldMap Map<String, Object> params);

}
