/*
 * Parses a print template into an ordered list of text lines and decoded images.
 */
package template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印模板: 服务端返回 {"name":..., "items":[文本行, ..., {"image":"<base64 PNG>"}]}, 图片项解码为 Bitmap
 */
public class PrintTemplate {
    private final List<Object> items = new ArrayList<>();

    /** 模板数据有误时抛出 IOException */
    public static PrintTemplate parse(String json) throws IOException {
        PrintTemplate template = new PrintTemplate();
        try {
            // Only the items array is read; all other top-level fields are ignored.
            JSONArray array = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                // Any JSON object item is taken as an image and must have an image key; numbers
                // and other values become text through toString.
                if (item instanceof JSONObject) {
                    // Base64.decode throws IllegalArgumentException on bad input, which is caught
                    // below and rethrown as an IOException.
                    byte[] png = Base64.decode(((JSONObject) item).getString("image"), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                    // decodeByteArray returns null instead of throwing for bytes that are not an
                    // image, so this case is checked separately, and the message names the item's
                    // index.
                    if (bitmap == null) {
                        throw new IOException("image " + i);
                    }
                    template.items.add(bitmap);
                } else {
                    template.items.add(item.toString());
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Callers handle a single exception type for malformed JSON, missing keys and bad
            // base64 alike.
            throw new IOException(e);
        }
        return template;
    }

    /** 依次为文本 (String) 或图片 (Bitmap) */
    public List<Object> getItems() {
        return items;
    }
}
