package com.wellavan.dhcloud.module.login.bean;

/**
 * 版本检测接口返回的数据
 */
public class VersionCheckItem {
}
