/*
 * Holds one group member's userID, as listed by getAudienceList.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 直播间里的一位成员
 */
public class AudienceInfo {
    public String userID;

    public AudienceInfo(String userID) {
        this.userID = userID;
    }
}
