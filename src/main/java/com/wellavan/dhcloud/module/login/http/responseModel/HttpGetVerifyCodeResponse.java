package com.wellavan.dhcloud.module.login.http.responseModel;

import app.request.BaseResponse;

/**
 * 发送验证码的响应
 */
public class HttpGetVerifyCodeResponse extends BaseResponse {
}
