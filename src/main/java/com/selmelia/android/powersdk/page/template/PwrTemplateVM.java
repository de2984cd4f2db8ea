/*
 * Fetches the template module list on each call and hands the result to two consumers: the
 * LiveData that observers of this ViewModel read, and the listener passed to the call. The request
 * runs on the io scheduler and its callbacks on the main thread, which setValue requires.
 */
package com.selmelia.android.powersdk.page.template;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selmelia.android.powersdk.base.interfaces.PWRBaseApiListener;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.page.bean.PwrTemplate;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 首页模板: 从网关取模块列表
 */
public class PwrTemplateVM extends ViewModel {
    private final MutableLiveData<List<PwrTemplate>> templateMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<List<PwrTemplate>> getTemplateMutableLiveData() {
        return templateMutableLiveData;
    }

    /**
     * listener must be non-null; on failure it receives only the error's message text.
     */
    public void getDataFromServer(PWRBaseApiListener<List<PwrTemplate>> listener) {
        PWRBaseHttpUtil.getUcApiService(PwrTemplateApiService.class).getTemplateList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<List<PwrTemplate>>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<List<PwrTemplate>> response) {
                        // setValue runs before the listener, so when the listener fires, LiveData
                        // observers already hold the same list; on error the LiveData keeps its
                        // previous value.
                        templateMutableLiveData.setValue(response.getData());
                        listener.onSuccess(response.getData());
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        listener.onFail(responseException.message);
                    }
                });
    }
}
