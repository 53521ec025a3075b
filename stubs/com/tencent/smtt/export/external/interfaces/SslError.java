// Stand-in for Tencent X5 SDK's SslError: a certificate error of a load (nothing of it is read).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
