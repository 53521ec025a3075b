// Stand-in for Tencent X5 SDK's WebResourceRequest: a request the page makes.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();
}
