/*
 * Read-only code, value and appId strings. It is Serializable, so instances can pass through Java
 * serialization, as Android Bundles use.
 */
package com.wellavan.dhcloud.module.login.bean;

import java.io.Serializable;

/**
 * 供应商的系统参数
 */
public class SysParms implements Serializable {
    private String code;
    private String value;
    private String appId;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getAppId() {
        return appId;
    }
}
