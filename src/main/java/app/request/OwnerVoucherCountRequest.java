/*
 * Asks how many vouchers the owner can claim. The count and the reply's pic_url are returned
 * packed into an unsaved KeyValueEntry, which serves here as a plain holder and is never written
 * to the database.
 */
package app.request;

import android.os.Handler;

import org.json.JSONObject;

import app.keyvalue.KeyValueEntry;
import app.util.AppHelper;

/**
 * 查询业主可领取的优惠券数量
 */
public class OwnerVoucherCountRequest extends BaseRequest {

    /**
     * 优惠券数量数据
     */
    private KeyValueEntry entry;

    public OwnerVoucherCountRequest(Handler handler) {
        setType(40);
        setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action");
        setHandler(handler);
        JSONObject json = new JSONObject();
        setBody(json.toString());
    }

    @Override
    public boolean parseResponse(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            String data = json.optString("data");
            String picUrl = json.optString("pic_url");
            // -1 marks a count that could not be read: data "3" gives 3, while a missing or
            // non-numeric data value gives -1.
            int num = -1;
            try {
                num = Integer.parseInt(data);
            } catch (Exception ex) {
            }
            // Not built when the reply is not JSON, so getData then returns null.
            entry = new KeyValueEntry();
            entry.setStringValue(picUrl);
            entry.setLongValue(num);
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public KeyValueEntry getData() {
        return entry;
    }
}
