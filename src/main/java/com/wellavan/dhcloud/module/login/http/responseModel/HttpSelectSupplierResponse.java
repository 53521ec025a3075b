/*
 * Wraps the supplier-selection reply, whose payload is one SelectedSupplier returned by getData
 * next to the inherited base response fields.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import app.request.BaseResponse;

/**
 * 选择supplier的响应数据
 */
public class HttpSelectSupplierResponse  extends BaseResponse {

    private SelectedSupplier data;

    public SelectedSupplier getData() {
        return data;
    }

    public void setData(SelectedSupplier data) {
        this.data = data;
    }

}
