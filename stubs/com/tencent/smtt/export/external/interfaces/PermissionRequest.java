// Stand-in for Tencent X5 SDK's PermissionRequest: a page asking for a resource (e.g. the camera).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface PermissionRequest {

    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);
}
