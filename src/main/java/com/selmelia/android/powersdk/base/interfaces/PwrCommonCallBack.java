/*
 * Two-way callback carrying a PwrResults, used by the login-config load and by route services.
 */
package com.selmelia.android.powersdk.base.interfaces;

import com.selmelia.android.powersdk.base.bean.PwrResults;

public interface PwrCommonCallBack {
    void onSuccess(PwrResults pwrResults);

    void onFailed(PwrResults pwrResults);
}
