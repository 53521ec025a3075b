/*
 * Builds the scanQRCode JSON reply: either a cancel message, or an ok message with the scanned
 * text. A JSONException leaves the returned string empty.
 */
package app.jsbridge.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrResult {
    private String resultStr;
    private boolean cancelled = false;

    public ScanQrResult( boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Leaves cancelled false, so toJson reports the scanned text.
     */
    public ScanQrResult( String resultStr) {
        this.resultStr = resultStr;
    }

    public String toJson( ) {
        String jsonTxt = "";
        JSONObject json = new JSONObject();
        try {
            if (cancelled){
                json.put("errMsg", "scanQRCode:cancel");
            }else{
                json.put("errMsg", "scanQRCode:ok");
                json.put("resultStr", resultStr);
            }
            jsonTxt = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonTxt;
    }
}
