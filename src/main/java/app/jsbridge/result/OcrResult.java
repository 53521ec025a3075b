/*
 * Builds the getOCR JSON reply. A cancel yields only a cancel message. Otherwise the reply holds
 * the recognised text (an empty string when missing) and, if the captured image still exists, its
 * file name under localIds. toJson also copies that image into the app image directory under the
 * same name, so each call repeats the copy.
 */
package app.jsbridge.result;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CacheUtil;
import app.config.AppPaths;

public class OcrResult {

    private boolean cancelled = false;

    private String ocrText;

    private String imagePath;

    public OcrResult(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Leaves cancelled false, so toJson always takes the success branch for results built here.
     */
    public OcrResult(String ocrText, String imagePath) {
        this.ocrText = ocrText;
        this.imagePath = imagePath;
    }

    public String toJson() {
        JSONObject response = new JSONObject();
        try {
            if (cancelled) {
                response.put("errMsg", "getOCR:cancel");
            } else {
                response.put("OCR_RESULT", TextUtils.isEmpty(ocrText) ? "" : ocrText);
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        JSONArray localIds = new JSONArray();
                        localIds.put(file.getName());
                        String storePath = AppPaths.imageDir;

                        File storeFile = new File(storePath);
                        if (!storeFile.exists()) {
                            storeFile.mkdirs();
                        }

                        // The copy target is imageDir joined directly to the file name, which is
                        // the same name reported in localIds.
                        CacheUtil.copyFile(file.getAbsolutePath(), storePath + file.getName());
                        response.put("localIds", localIds);
                    }
                }

                response.put("errMsg", "getOCR:ok");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
