// Stand-in for the Chinaums unified-pay SDK's request (a billing service that can't be had).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
