// Stands in for the WeChat OpenSDK's factory: an API handle that looks for the WeChat package and hands nothing to it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(WXLaunchMiniProgram.Req req) {
                // Nothing is handed to WeChat, and the request's fields are not read; this only
                // reports whether the WeChat package is installed.
                return isWXAppInstalled();
            }
        };
    }
}
