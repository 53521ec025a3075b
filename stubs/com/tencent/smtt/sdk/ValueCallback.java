// Stand-in for Tencent X5 SDK's ValueCallback: receives a value the web view hands back.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
