/*
 * Declares the room-wide listener that MLVBLiveRoom calls from incoming group messages, plus one
 * callback interface per asynchronous room operation. Plain text messages reach onRecvRoomTextMsg.
 * Custom messages whose cmd the room handles itself become the co-host enter, exit, join-request
 * and kick events. Any other cmd reaches onRecvRoomCustomMsg with its cmd and msg. Each per-call
 * callback reports either success or an error code with text.
 */
package com.wellavan.dhcloud.module.main.liveroom;

import android.os.Bundle;

import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;

import java.util.ArrayList;

/**
 * 直播间事件. 播放事件 (2004 开始播放, -2301 断开, 2006 结束) 经 onError 送出
 */
public interface IMLVBLiveRoomListener {

    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    void onDebugLog(String log);

    void onError(int event, String text, Bundle extra);

    /**
     * Called only when a kick message names the logged-in user while this side has a pusher.
     */
    void onKickoutJoinAnchor();

    void onQuitRoomPK(AnchorInfo anchorInfo);

    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    /**
     * reason is the msg text of the join request; the asker's ID and name arrive in anchorInfo.
     */
    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onRoomDestroy(String roomID);

    void onWarning(int event, String text, Bundle bundle);

    interface LoginCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface GetRoomListCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(ArrayList<RoomInfo> roomInfoList);
    }

    interface EnterRoomCallback {
        void onSuccess();

        void onError(int errCode, String errInfo);
    }

    interface ExitRoomCallback {
        void onSuccess();

        void onError(int errCode, String errInfo);
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomTextMsgCallback {
        void onSuccess();

        void onError(int errCode, String errInfo);
    }

    interface GetAudienceListCallback {
        void onSuccess(ArrayList<AudienceInfo> audienceList);

        void onError(int errCode, String errInfo);
    }

    interface PlayCallback {
        /**
         * Called only for the play-begin event; negative events go to onError and all other events
         * go to onEvent.
         */
        void onBegin();

        void onError(int errCode, String errInfo);

        void onEvent(int event, Bundle param);
    }

    interface RequestJoinAnchorCallback {
        void onAccept();

        void onReject(String reason);

        /**
         * Fires when no response addressed to this user arrives within JOIN_TIMEOUT_MS of the
         * request being sent.
         */
        void onTimeOut();

        void onError(int errCode, String errInfo);
    }

    interface JoinAnchorCallback {
        void onSuccess();

        void onError(int errCode, String errInfo);
    }

    interface QuitAnchorCallback {
        void onSuccess();

        void onError(int errCode, String errInfo);
    }
}
