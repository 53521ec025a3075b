package com.wellavan.dhcloud.module.main.http.responseModel;

import app.request.BaseResponse;

/**
 * 扫码登录确认的应答, 只用公共字段
 */
public class HttpScanLoginResponse extends BaseResponse {
}
