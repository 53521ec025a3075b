// Stand-in for Tencent X5 SDK's WebStorage: hands on to the platform's android.webkit.WebStorage.
package com.tencent.smtt.sdk;

public class WebStorage {

    private static final WebStorage instance = new WebStorage();

    public static WebStorage getInstance() {
        return instance;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
