// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.exception.OCRError, not served).
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
