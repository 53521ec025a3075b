// Stand-in for Tencent X5 SDK's SslErrorHandler: decides a load that has a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    /**
     * Unlike X5's handler, which also has proceed, a load can only be cancelled here.
     */
    void cancel();
}
