/*
 * Declares the Retrofit GET call for uc/template/list, which yields the module list wrapped in the
 * shared response type as an RxJava Observable.
 */
package com.selmelia.android.powersdk.page.template;

import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.page.bean.PwrTemplate;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * 用户中心: 首页模板的模块列表
 */
public interface PwrTemplateApiService {

    @GET("uc/template/list")
    Observable<PWRBaseResponse<List<PwrTemplate>>> getTemplateList();
}
