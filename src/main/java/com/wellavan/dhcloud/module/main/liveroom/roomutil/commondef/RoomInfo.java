/*
 * Wraps one group ID; getRoomList builds one per listed group.
 */
package com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef;

/**
 * 一个直播间 (IM 群)
 */
public class RoomInfo {
    public String roomID;

    public RoomInfo(String roomID) {
        this.roomID = roomID;
    }
}
