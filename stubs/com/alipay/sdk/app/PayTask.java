package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Alipay client's PayTask, which is outside code that can't be had here. It
 * pays nothing: every order answers resultStatus 6001 (not paid).
 */
public class PayTask {

    /**
     * The activity is ignored here; Alipay's PayTask opens its payment screen from it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "not paid: " + orderInfo);
        return result;
    }
}
