// Stand-in for Alipay's PayTask. Not a payment: pay() answers "unpaid" (6001) unless a test has called setResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String result;

    public static void setResult(String answer) {
        result = answer;
    }

    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored: no loading dialog appears.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String answer = result;
        return answer != null ? answer : "resultStatus={6001};memo={};result={}";
    }
}
