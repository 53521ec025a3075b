// Stand-in for Tencent X5 SDK's MimeTypeMap: hands on to the platform's android.webkit.MimeTypeMap.
package com.tencent.smtt.sdk;

public class MimeTypeMap {

    private static final MimeTypeMap singleton = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return singleton;
    }

    public String getMimeTypeFromExtension(String extension) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
