package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request2.BaseResponse;

public class HttpModifyPhoneVerifyCodeResponse extends BaseResponse
{
}
