/*
 * Response model for a person-certification status: the body is a nested PersonCertification whose
 * only field is a status string.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request.BaseResponse;

public class HttpPersonCertiResponse extends BaseResponse
{
    /**
     * Null until setData runs; callers reading the status must check both this object and its
     * string.
     */
    private PersonCertification data;

    public PersonCertification getData()
    {
        return data;
    }

    public void setData(PersonCertification data)
    {
        this.data = data;
    }

    /**
     * Inner, non-static class, so a PersonCertification can only exist alongside an enclosing
     * response instance.
     */
    public class PersonCertification
    {
        /**
         * 认证状态
         */
        private String auth_status;

        public String getAuth_status()
        {
            return auth_status;
        }

        public void setAuth_status(String auth_status)
        {
            this.auth_status = auth_status;
        }
    }
}
