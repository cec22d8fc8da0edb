// Stand-in for the Alipay payment client: there is no payment here, so nothing is ever paid.
// The URL is not taken over (false) and the callback hears a failed payment with no return URL.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        // "4000": payment failed (never "9000", paid)
        callback.onPayResult(new H5PayResultModel("4000", ""));
        return false;
    }
}
