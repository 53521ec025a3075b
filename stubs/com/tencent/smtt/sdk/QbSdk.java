// Stand-in for Tencent X5 SDK's QbSdk: the X5 engine's settings; the platform web view used here has none to take.
package com.tencent.smtt.sdk;

import java.util.Map;

public class QbSdk {

    /**
     * The settings are ignored; X5 applies them to its engine.
     */
    public static void initTbsSettings(Map<String, Object> settings) {
    }
}
