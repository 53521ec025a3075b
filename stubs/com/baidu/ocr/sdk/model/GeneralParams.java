// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralParams, not served): what to recognize (the
// stand-in recognizes nothing, so only the image file is kept).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    File imageFile;

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setVertexesLocation(boolean vertexesLocation) {
    }

    public void setRecognizeGranularity(String granularity) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
