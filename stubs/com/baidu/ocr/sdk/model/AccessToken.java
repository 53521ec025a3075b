// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.AccessToken, not served): the token an AK/SK pair gets.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
