// Stand-in for Alipay's app payment SDK (com.alipay.sdk.app.PayTask), which is not served: billing
// cannot happen here, so every payment answers as cancelled by the user (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers the Alipay result map: resultStatus "6001" (user cancelled), memo, result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
