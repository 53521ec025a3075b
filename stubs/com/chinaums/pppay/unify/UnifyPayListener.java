// Stand-in for the Chinaums unified-pay SDK's result listener (a billing service that can't be had).
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
