/*
 * Response that adds a data list of MenuInfo to the fields BaseResponse already holds.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

import app.request.BaseResponse;

/**
 * 用户菜单权限
 */
public class HttpGetMenusResponse extends BaseResponse {
    private ArrayList<MenuInfo> data;

    public ArrayList<MenuInfo> getData() {
        return data;
    }
}
