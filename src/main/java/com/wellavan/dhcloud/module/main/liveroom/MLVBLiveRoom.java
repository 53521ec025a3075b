/*
 * Runs one live room at a time on top of an IM group. login creates the TIMManager, and enterRoom
 * joins a group and plays the host stream. Group messages then drive co-hosting: a co-host pushes
 * with the local pusher and announces its push URL in an anchor_enter message. Receivers store
 * that URL in anchorUrls so startRemoteView can play it, and anchor_exit removes it again. Calls
 * need login first and enterRoom next, since send and the incoming-message filter both depend on
 * im and roomID.
 */
package com.wellavan.dhcloud.module.main.liveroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.LoginInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * 直播间: IM 群 (消息) + 播放器 (主播流, 连麦者的流) + 推流 (观众连麦).
 * 自定义消息在群里以 {"cmd","msg"} 传递; 下面几个 cmd 由直播间自己处理, 其余交给监听.
 */
public class MLVBLiveRoom {
    static final String CMD_JOIN_REQUEST = "linkmic_request";// msg: 申请理由
    static final String CMD_JOIN_RESPONSE = "linkmic_response";// msg: {"to","accept","reason"}
    static final String CMD_KICK = "linkmic_kick";// msg: 被踢的 userID
    static final String CMD_ANCHOR_ENTER = "anchor_enter";// msg: 连麦者的流地址
    static final String CMD_ANCHOR_EXIT = "anchor_exit";
    /**
     * Counted from a successful send of the request, not from the call to requestJoinAnchor.
     */
    static final int JOIN_TIMEOUT_MS = 10 * 1000;

    /**
     * Process-wide single room, created by sharedInstance and dropped by destroySharedInstance.
     */
    private static MLVBLiveRoom instance;

    private final Context context;
    /**
     * Main-looper handler, used in this class only to schedule and cancel joinTimeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMLVBLiveRoomListener listener;
    private TIMManager im;
    /**
     * ID of the joined group. While it is null, send fails and onMessage drops every message,
     * because equals(null) is false.
     */
    private String roomID;
    private TXLivePlayer player;
    private TXLivePusher pusher;
    /**
     * Recorded by startLocalPreview. joinAnchor reads it to pause right after starting, and
     * resumePusher reads it to stay paused.
     */
    private boolean cameraMuted;
    /**
     * Maps a sender's userID to the push URL from its latest anchor_enter; startRemoteView looks
     * streams up here.
     */
    private final Map<String, String> anchorUrls = new HashMap<>();
    /**
     * Players started by startRemoteView, keyed by co-host userID, so stopRemoteView and exitRoom
     * can stop them.
     */
    private final Map<String, TXLivePlayer> remotePlayers = new HashMap<>();
    /**
     * The pending join request. It is cleared by whichever comes first of a response, the timeout,
     * a send failure or exitRoom, so cb gets at most one outcome.
     */
    private IMLVBLiveRoomListener.RequestJoinAnchorCallback joinCallback;
    private final Runnable joinTimeout = new Runnable() {
        @Override
        public void run() {
            // Clearing the field before calling means a response handled afterwards finds no
            // callback and is ignored.
            IMLVBLiveRoomListener.RequestJoinAnchorCallback cb = joinCallback;
            joinCallback = null;
            if (cb != null) {
                cb.onTimeOut();
            }
        }
    };

    private MLVBLiveRoom(Context context) {
        this.context = context;
    }

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning whichever activity
            // first asked for it.
            instance = new MLVBLiveRoom(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            // Stops players, pusher and group membership before logging out; the next
            // sharedInstance then builds a fresh room.
            instance.exitRoom(null);
            if (instance.im != null) {
                instance.im.logout();
            }
            instance = null;
        }
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        this.listener = listener;
    }

    public void login(LoginInfo info, final IMLVBLiveRoomListener.LoginCallback cb) {
        // A repeated login discards the previous IM session along with its message listener.
        if (im != null) {
            im.logout();
        }
        im = new TIMManager(info.sdkAppID);
        im.setMessageListener(new TIMManager.MessageListener() {
            @Override
            public void onNewMessage(TIMManager.TIMMessage msg) {
                onMessage(msg);
            }
        });
        // The login outcome goes straight to cb through relay. The method references are bound
        // here, so a null cb throws before the login request is made.
        im.login(info.userID, info.userSig, info.userName, info.userAvatar, relay(cb::onSuccess, cb::onError));
    }

    public void getRoomList(int index, int count, IMLVBLiveRoomListener.GetRoomListCallback cb) {
        if (im == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        ArrayList<RoomInfo> rooms = new ArrayList<>();
        List<String> groups = im.getGroupList();
        // Pages through the IM group list. For example, index 2 with count 3 over five groups
        // gives groups 2, 3 and 4, and an index past the end gives an empty list.
        for (int i = index; i < groups.size() && i < index + count; i++) {
            rooms.add(new RoomInfo(groups.get(i)));
        }
        cb.onSuccess(rooms);
    }

    /** 加入群, 然后播放主播的流; 播放事件经监听的 onError 送出 */
    public void enterRoom(final String groupId, final String pullUrl, final TXCloudVideoView view,
                          final IMLVBLiveRoomListener.EnterRoomCallback cb) {
        if (im == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        im.joinGroup(groupId, new TIMManager.Callback() {
            @Override
            public void onSuccess() {
                // roomID is set only after the join succeeds, so messages for this group are
                // dropped until then.
                roomID = groupId;
                player = new TXLivePlayer(context);
                player.setPlayerView(view);
                player.setPlayListener((event, param) -> {
                    if (listener != null) {
                        listener.onError(event, param.getString("EVT_MSG"), param);
                    }
                });
                // Only a return of 0 counts as success. URLs ending in .flv are started with play
                // type 1 and all others with 0.
                int result = player.startPlay(pullUrl, pullUrl.endsWith(".flv") ? 1 : 0);
                if (result == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(result, "invalid pull url: " + pullUrl);
                }
            }

            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }
        });
    }

    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback cb) {
        // A pending join request is cancelled silently here; its callback receives no outcome.
        handler.removeCallbacks(joinTimeout);
        joinCallback = null;
        if (player != null) {
            player.stopPlay(true);
            player = null;
        }
        // Every co-host player is stopped before the map is cleared, so none keeps playing without
        // a reference.
        for (TXLivePlayer p : remotePlayers.values()) {
            p.stopPlay(true);
        }
        remotePlayers.clear();
        anchorUrls.clear();
        if (pusher != null) {
            pusher.stopCameraPreview(true);
            pusher.stopPusher();
            pusher = null;
        }
        if (roomID != null && im != null) {
            // The group is left with no callback, so the onSuccess below does not wait for the
            // quit result.
            im.quitGroup(roomID, null);
        }
        roomID = null;
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public void sendRoomTextMsg(String message, final IMLVBLiveRoomListener.SendRoomTextMsgCallback cb) {
        // Unlike sendRoomCustomMsg, a null cb throws here, because cb::onSuccess is evaluated
        // eagerly.
        send(false, message, relay(cb::onSuccess, cb::onError));
    }

    public void sendRoomCustomMsg(String cmd, String message, final IMLVBLiveRoomListener.SendRoomCustomMsgCallback cb) {
        // Sends the pair as {"cmd","msg"} JSON. If cmd equals one of the room's own commands,
        // receivers handle it themselves and it never reaches onRecvRoomCustomMsg.
        send(true, encode(cmd, message), cb == null ? null : relay(cb::onSuccess, cb::onError));
    }

    public void getAudienceList(IMLVBLiveRoomListener.GetAudienceListCallback cb) {
        if (roomID == null) {
            cb.onError(TIMManager.ERR_NOT_GROUP_MEMBER, "not in a room");
            return;
        }
        ArrayList<AudienceInfo> list = new ArrayList<>();
        // Lists the members IM reports for the current group at call time, one AudienceInfo per
        // userID.
        for (String userID : im.getGroupMembers(roomID)) {
            list.add(new AudienceInfo(userID));
        }
        cb.onSuccess(list);
    }

    /** 播放一位连麦者的流 (其地址随 anchor_enter 而来) */
    public void startRemoteView(AnchorInfo anchor, TXCloudVideoView view, final IMLVBLiveRoomListener.PlayCallback cb) {
        TXLivePlayer remote = new TXLivePlayer(context);
        remote.setPlayerView(view);
        remote.setPlayListener((event, param) -> {
            // The begin event goes to onBegin, negative events are reported as errors, and
            // everything else reaches onEvent.
            if (event == TXLivePlayer.PLAY_EVT_PLAY_BEGIN) {
                cb.onBegin();
            } else if (event < 0) {
                cb.onError(event, param.getString("EVT_MSG"));
            } else {
                cb.onEvent(event, param);
            }
        });
        // Plays the URL from that user's latest anchor_enter; for a user with no anchor_enter
        // seen, the URL passed is null.
        int result = remote.startPlay(anchorUrls.get(anchor.userID), 0);
        if (result == 0) {
            // A player is tracked only when startPlay returns 0, so stopRemoteView only sees
            // players that started.
            remotePlayers.put(anchor.userID, remote);
        } else {
            cb.onError(result, "no stream of " + anchor.userID);
        }
    }

    public void stopRemoteView(AnchorInfo anchor) {
        TXLivePlayer remote = remotePlayers.remove(anchor.userID);
        if (remote != null) {
            remote.stopPlay(true);
        }
    }

    public void kickoutJoinAnchor(String userID) {
        // The kick is broadcast to the whole group; only the named user reacts, and only while it
        // has a pusher.
        send(true, encode(CMD_KICK, userID), null);
    }

    /** 向主播申请连麦; 主播的应答 (或超时) 回到 cb */
    public void requestJoinAnchor(String reason, final IMLVBLiveRoomListener.RequestJoinAnchorCallback cb) {
        // Stored before sending, so a response handled right after the send can still find it.
        joinCallback = cb;
        send(true, encode(CMD_JOIN_REQUEST, reason), new TIMManager.Callback() {
            @Override
            public void onSuccess() {
                // The timeout starts only once the request has actually gone out.
                handler.postDelayed(joinTimeout, JOIN_TIMEOUT_MS);
            }

            @Override
            public void onError(int code, String desc) {
                // A failed send ends the request at once; no timeout was ever scheduled for it.
                joinCallback = null;
                cb.onError(code, desc);
            }
        });
    }

    /** muted 为 true 时推流只送出 setCameraMuteImage 的图片 */
    public void startLocalPreview(boolean frontCamera, boolean muted, TXCloudVideoView view) {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
        }
        // Only recorded here; the mute takes effect when joinAnchor starts pushing.
        cameraMuted = muted;
        pusher.startCameraPreview(view);
    }

    public void stopLocalPreview() {
        if (pusher != null) {
            pusher.stopCameraPreview(true);
        }
    }

    public void setCameraMuteImage(int resId) {
        if (pusher != null) {
            pusher.setPauseImage(resId);
        }
    }

    /** 推流到 pushUrl; 推流开始后告诉群里的人来播放它 */
    public void joinAnchor(final String pushUrl, final IMLVBLiveRoomListener.JoinAnchorCallback cb) {
        if (pusher == null) {
            cb.onError(-1, "no local preview");
            return;
        }
        // Others are told the push URL only on the begin event, so they are not asked to play a
        // stream before it is live. Negative events go to cb.onError.
        pusher.setPushListener((event, param) -> {
            if (event == TXLivePusher.PUSH_EVT_PUSH_BEGIN) {
                send(true, encode(CMD_ANCHOR_ENTER, pushUrl), null);
                cb.onSuccess();
            } else if (event < 0) {
                cb.onError(event, param.getString("EVT_MSG"));
            }
        });
        int result = pusher.startPusher(pushUrl);
        if (result != 0) {
            // A licence failure is told apart from every other non-zero start result, which is
            // reported as a bad URL.
            cb.onError(result, result == TXLivePusher.PUSH_ERR_INVALID_LICENCE ? "invalid licence" : "invalid push url: " + pushUrl);
        } else if (cameraMuted) {
            // Pausing right after a successful start is what applies the muted state.
            pusher.pausePusher();
        }
    }

    public void quitJoinAnchor(IMLVBLiveRoomListener.QuitAnchorCallback cb) {
        if (pusher != null) {
            pusher.stopPusher();
            pusher = null;
            // anchor_exit is sent only if a pusher existed; cb succeeds either way.
            send(true, encode(CMD_ANCHOR_EXIT, ""), null);
        }
        cb.onSuccess();
    }

    public void pausePusher() {
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    public void resumePusher() {
        // A camera-muted pusher stays paused, so resuming after pausePusher does not start sending
        // the camera.
        if (pusher != null && !cameraMuted) {
            pusher.resumePusher();
        }
    }

    private void send(boolean custom, String data, TIMManager.Callback cb) {
        // Both a login and a joined room are needed. Otherwise cb, if given, gets
        // ERR_NOT_GROUP_MEMBER and nothing is sent.
        if (im == null || roomID == null) {
            if (cb != null) {
                cb.onError(TIMManager.ERR_NOT_GROUP_MEMBER, "not in a room");
            }
            return;
        }
        im.sendGroupMessage(roomID, custom, data, cb);
    }

    /** IM 的应答交给直播间的回调 */
    private static TIMManager.Callback relay(Runnable onSuccess, BiConsumer<Integer, String> onError) {
        return new TIMManager.Callback() {
            @Override
            public void onSuccess() {
                onSuccess.run();
            }

            @Override
            public void onError(int code, String desc) {
                onError.accept(code, desc);
            }
        };
    }

    private static String encode(String cmd, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            // A null msg is stored as "", so the msg key is present in every encoded message.
            json.put("msg", msg == null ? "" : msg);
        } catch (Exception e) {
        }
        return json.toString();
    }

    private void onMessage(TIMManager.TIMMessage m) {
        // Returns early when no listener is set or the message is for another group.
        if (listener == null || !m.groupID.equals(roomID)) {
            return;
        }
        if (!m.custom) {
            listener.onRecvRoomTextMsg(roomID, m.sender, m.senderName, m.senderFace, m.data);
            return;
        }
        JSONObject json;
        try {
            // Custom messages that are not valid JSON are dropped with no event.
            json = new JSONObject(m.data);
        } catch (Exception e) {
            return;
        }
        String cmd = json.optString("cmd");
        String msg = json.optString("msg");
        AnchorInfo sender = new AnchorInfo(m.sender, m.senderName);
        switch (cmd) {
            case CMD_JOIN_REQUEST:
                listener.onRequestJoinAnchor(sender, msg);
                break;
            case CMD_JOIN_RESPONSE:
                JSONObject response;
                try {
                    response = new JSONObject(msg);
                } catch (Exception e) {
                    return;
                }
                IMLVBLiveRoomListener.RequestJoinAnchorCallback cb = joinCallback;
                // Acts only on a response addressed to the logged-in user while a request is
                // pending. The callback and the timer are cleared before the outcome is delivered,
                // so a second response or the timer finds nothing.
                if (cb != null && im.getLoginUser().equals(response.optString("to"))) {
                    joinCallback = null;
                    handler.removeCallbacks(joinTimeout);
                    // A missing or non-boolean accept reads as false and is treated as a
                    // rejection.
                    if (response.optBoolean("accept")) {
                        cb.onAccept();
                    } else {
                        cb.onReject(response.optString("reason"));
                    }
                }
                break;
            case CMD_KICK:
                // Ignored unless the kick names this user and this side is pushing.
                if (im.getLoginUser().equals(msg) && pusher != null) {
                    listener.onKickoutJoinAnchor();
                }
                break;
            case CMD_ANCHOR_ENTER:
                // A repeated anchor_enter from the same sender replaces its stored URL.
                anchorUrls.put(m.sender, msg);
                listener.onAnchorEnter(sender);
                break;
            case CMD_ANCHOR_EXIT:
                anchorUrls.remove(m.sender);
                listener.onAnchorExit(sender);
                break;
            // Any other cmd goes to the listener, including "" when the JSON has no cmd key.
            default:
                listener.onRecvRoomCustomMsg(roomID, m.sender, m.senderName, m.senderFace, cmd, msg);
                break;
        }
    }
}
