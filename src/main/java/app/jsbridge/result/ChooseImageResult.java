/*
 * Builds the JSON reply for an image pick. A cancelled result reports only a cancel message. The
 * other constructor copies or compresses each picked file into the app image directory under its
 * matching local id, and toJson then lists those ids. All file work happens once, in the
 * constructor, so toJson only serialises the stored ids.
 */
package app.jsbridge.result;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.CacheUtil;
import app.config.AppPaths;

public class ChooseImageResult {

    ArrayList<String> localIds = new ArrayList<>();

    private boolean cancelled = false;

    public ChooseImageResult(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String toJson( ) {
        String jsonText = "";
        try {
            JSONObject json = new JSONObject();
            if (cancelled) {
                json.put("errMsg", "chooseImage:cancel");
            } else {
                json.put("localIds", new JSONArray(localIds));
                json.put("errMsg", "chooseImage:ok");
            }
            jsonText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonText;
    }

    /**
     * Relies on fileNames and localIds lining up by index: file i is stored as imageDir plus
     * localIds.get(i), joined with no separator added, so localIds must be at least as long as
     * fileNames. Missing source files are skipped, but their ids still appear in the reply.
     */
    public ChooseImageResult(ArrayList<String> localIds, ArrayList<String> fileNames, int quality) {
        this.localIds = localIds;

        File file = new File(AppPaths.imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = fileNames.get(i);
            file = new File(fileName);
            if (!file.exists()) {
                continue;
            }

            if (quality > 0) {
                String storePath = AppPaths.imageDir;
                // fall back to a plain copy when compression fails
                boolean isOk = AppHelper.compressImage(fileName, quality, storePath + localIds.get(i), true);
                if (!isOk) {
                    CacheUtil.copyFile(fileName, storePath + localIds.get(i));
                }
            } else {
                CacheUtil.copyFile(file.getAbsolutePath(), AppPaths.imageDir + localIds.get(i));
            }
        }
    }
}
