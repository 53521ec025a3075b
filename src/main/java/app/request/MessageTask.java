/*
 * Request marking a message as clicked at the server's updateFlag action. The one-argument
 * constructor sends the id as a form parameter; the popType constructor sends that same parameter
 * and also a JSON body holding id and pop_type. The reply is parsed into a BaseResponse returned
 * by getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 标记消息项已点击: 菜单 (表单 id) 或 弹出广告 (JSON {id, pop_type})
 */
public class MessageTask extends BaseRequest {

    private BaseResponse response;

    public MessageTask(Handler handler, String id) {
        setType(17);
        setUrl(AppHelper.getServerUrl() + "/message/updateFlag.action");
        setHandler(handler);
        params.put("id", id);
    }

    public MessageTask(Handler handler, String id, String popType) {
        this(handler, id);
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
            body.put("pop_type", popType);
        } catch (Exception e) {
        }
        setBody(body.toString());
    }

    @Override
    public boolean parseResponse(String responseStr) {
        response = new Gson().fromJson(responseStr, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getData() {
        return response;
    }
}
