/*
 * Holds the user ID and display name passed with co-host events and join requests.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 直播间里推流的人 (连麦者)
 */
public class AnchorInfo {
    public String userID;
    public String userName;

    public AnchorInfo(String userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }
}
