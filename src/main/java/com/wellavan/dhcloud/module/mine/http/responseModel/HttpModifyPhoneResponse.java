/*
 * A BaseResponse subtype that adds no fields; it serves as a distinct response type.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request.BaseResponse;

public class HttpModifyPhoneResponse extends BaseResponse
{
}
