// Stand-in for Tencent X5 SDK's JsResult: the page's alert/confirm waiting for the user's answer.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
