/*
 * Prepares a log upload as request type 22 to a URL read from the app's string resources. It keeps
 * the log path in the public filePath field and describes the device in the param, key and cmd
 * headers. parseResponse only checks the reply for a success marker.
 */
package app.request;

import android.os.Build;
import android.os.Handler;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;

import app.util.AppHelper;

public class UploadLogRequest extends BaseRequest {

    private String resultCode;
    public String filePath;

    public UploadLogRequest(Handler handler, String logfile) {
        this.setType(22);
        this.setUrl(BaseApplication.getInstance().getString(R.string.uploadlog_url));
        this.setHandler(handler);
        this.filePath = logfile;

        // soap头信息
        String osVersion = "Android " + Build.VERSION.RELEASE;
        String deviceModel = AppHelper.getDeviceModel();
        String versionCode = String.valueOf(AppHelper.getVersionCode());

        // For Android 13 on model X with version code 5, this gives os="Android
        // 13";mobile="X";versioncode="5".
        String paramHeader = String.format("%s;%s;%s", "os=\"" + osVersion + "\"", "mobile=\"" + deviceModel + "\"",
                "versioncode=\"" + versionCode + "\"");
        headers.put("param", paramHeader);

        // The parts are joined with | and the last three are fixed at -1; the whole string passes
        // through AppHelper.encodeString before it is set.
        String keyHeader = "dinghuo_" + AppHelper.getImsi() + "|" + AppHelper.getImei() + "|-1|-1|-1";
        headers.put("key", AppHelper.encodeString(keyHeader));
        headers.put("cmd", "UPLOADLOG");
    }

    @Override
    public boolean parseResponse(String response) {

        try {
            String key = "<resultcode>0</resultcode>";
            // A result code of 0 in the reply maps to resultCode "1"; any other reply leaves it
            // null, and a null response throws inside the try and is swallowed.
            if (response.contains(key)) {
                resultCode = "1";
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public String getData() {
        return resultCode;
    }
}
