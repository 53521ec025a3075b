// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralParams, not served): what to recognize.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    boolean detectDirection;
    boolean vertexesLocation;
    String recognizeGranularity;
    File imageFile;

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public void setVertexesLocation(boolean vertexesLocation) {
        this.vertexesLocation = vertexesLocation;
    }

    public void setRecognizeGranularity(String granularity) {
        this.recognizeGranularity = granularity;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
