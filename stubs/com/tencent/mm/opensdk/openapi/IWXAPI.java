// Stands in for the WeChat OpenSDK's API handle (WeChat can't be had here): installed only when the device has the WeChat package.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(WXLaunchMiniProgram.Req req);
}
