/*
 * Opens a pushed message by starting SplashActivity from the given Activity, carrying the message
 * id as an extra.
 */
package app.news;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.module.login.SplashActivity;

/**
 * 打开推送的消息: 经启动页 (登录/选择供应商) 进入首页, 首页按 messageId 打开消息详情
 */
public class NewsNavigator {

    public static void open(Activity activity, String msgId) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // A null msgId is stored as it is; the Intent does not reject it.
        intent.putExtra("messageId", msgId);
        activity.startActivity(intent);
    }
}
