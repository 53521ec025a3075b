// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.AccessToken, not served).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessKey;

    public AccessToken(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
