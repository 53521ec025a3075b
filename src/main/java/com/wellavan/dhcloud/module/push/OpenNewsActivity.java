/*
 * Activity with no visible role that opens one news message and then closes itself. It first takes
 * the message id from the "msgId" extra, and otherwise from the "i" query parameter of the
 * launching URI. It finishes every time, even when no id is found or opening fails.
 */
package com.wellavan.dhcloud.module.push;

import android.net.Uri;
import android.text.TextUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

import app.news.NewsNavigator;
import app.util.Logger;

public class OpenNewsActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        // A layout is still supplied only because BaseActivity asks for one; the screen closes
        // before it matters.
        return R.layout.activity_aboutus;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        try {
            String msgId = this.getIntent().getStringExtra("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                NewsNavigator.open(this, msgId);
            }
            else {
                // Fallback for launches by link, where the id arrives in the URI instead of an
                // extra.
                Uri uri = this.getIntent().getData();
                if (uri != null) {
                    Logger.log("pushnews==url: " + uri.toString());
                    msgId = uri.getQueryParameter("i");
                    if (!TextUtils.isEmpty(msgId)) {
                        NewsNavigator.open(this, msgId);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Runs after the try block on every path, including an empty id or a swallowed exception,
        // so this activity never stays open.
        finish();
    }
}
