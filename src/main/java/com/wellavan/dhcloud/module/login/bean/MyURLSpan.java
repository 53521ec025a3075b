/*
 * Clickable span for the consent text. A click opens the terms, the privacy policy or the
 * permission notice through LoginUtil, chosen by the url key given at construction. Drawing keeps
 * the link colour without an underline.
 */
package com.wellavan.dhcloud.module.login.bean;

import app.util.LoginUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyURLSpan extends ClickableSpan {
    private String mUrl;
    private Context mContext;
    private int position;
    private String id;
    public static final String URL_USEPROTOCOL = "jumptouseprotocol";
    public static final String URL_PERMISSION = "jumptopermission";
    public static final String URL_PRIVACYPROTOCOL = "jumptoprivacyprotocol";
    private String mTitle;

    public MyURLSpan(Context context, String url, String title, int position) {
        // Delegates with an empty id.
        this(context, url, title, "", position);
    }

    public MyURLSpan(Context mContext, String mUrl, String title, String id, int position) {
        this.mContext = mContext;
        this.mUrl = mUrl;
        this.mTitle = title;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onClick(View widget) {
        // mContext is cast to Activity, so the span must be built with an Activity context; a url
        // matching none of the three keys does nothing.
        if (URL_USEPROTOCOL.equals(mUrl)) {
            LoginUtil.openProtocol((Activity) mContext);
        } else if (URL_PRIVACYPROTOCOL.equals(mUrl)) {
            LoginUtil.openPolicy((Activity) mContext);
        } else if (URL_PERMISSION.equals(mUrl)) {
            LoginUtil.openPermissionInfo((Activity) mContext);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the paint's link colour and removes the default link underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
