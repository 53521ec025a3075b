/*
 * Plain fields that MLVBLiveRoom.login reads to create and log in its TIMManager.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 直播间登录信息 (IM 账号)
 */
public class LoginInfo {
    public long sdkAppID;
    public String userID;
    public String userSig;
    public String userName;
    public String userAvatar;
}
