// Stand-in for the UnionPay SDK (a billing service that can't be had): startPay opens its pay screen for result
// (request code 10), which answers pay_result "cancel" unless a test set another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    /** The pay_result ("success", "fail", "cancel") that payments answer; only a test sets another. */
    public static String payResult = "cancel";

    public static int startPay(Activity activity, String spId, String sysProvide, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode), 10);
        return 0;
    }
}
