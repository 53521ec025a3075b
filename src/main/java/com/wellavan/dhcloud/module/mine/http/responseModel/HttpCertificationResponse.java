/*
 * Response whose data holds one Certification with the enterprise certification status as the
 * string auth_status, read through getData and getAuth_status.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request.BaseResponse;

public class HttpCertificationResponse extends BaseResponse
{
    private Certification data;

    public Certification getData()
    {
        return data;
    }

    public class Certification
    {
        /**
         * 企业认证状态
         */
        private String auth_status;

        public String getAuth_status()
        {
            return auth_status;
        }
    }
}
