// Stands in for the Tencent IM SDK (a messaging service that can't be had): an in-process hub where signed-in clients join groups and get each other's group messages.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client of the service. Every callback and message arrives on the main thread; a sender
 * does not get its own messages back.
 */
public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_SIG = 70001;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;

    public interface Callback {
        void onSuccess();

        void onError(int code, String desc);
    }

    public interface MessageListener {
        void onNewMessage(TIMMessage msg);
    }

    /** A group message: text, or custom data the sender's code encodes. */
    public static class TIMMessage {
        public String groupID;
        public String sender;
        public String senderName;
        public String senderFace;
        public boolean custom;
        public String data;
    }

    private static final Map<String, List<TIMManager>> groups = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long sdkAppID;
    private String userID;
    private String nickName;
    private String faceUrl;
    private MessageListener listener;

    public TIMManager(long sdkAppID) {
        this.sdkAppID = sdkAppID;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public void login(String userID, String userSig, String nickName, String faceUrl, Callback cb) {
        // Only emptiness is checked here, so any non-empty userSig signs in; the real service
        // verifies the signature against the sdkAppID.
        if (sdkAppID <= 0 || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            post(cb, ERR_INVALID_SIG, "invalid sdkAppID, userID or userSig");
            return;
        }
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        post(cb, 0, null);
    }

    public String getLoginUser() {
        return userID;
    }

    public void logout() {
        synchronized (groups) {
            for (List<TIMManager> members : groups.values()) {
                members.remove(this);
            }
        }
        userID = null;
    }

    /** The groups that have members. */
    public List<String> getGroupList() {
        synchronized (groups) {
            return new ArrayList<>(groups.keySet());
        }
    }

    public void joinGroup(String groupID, Callback cb) {
        if (userID == null) {
            post(cb, ERR_NOT_LOGGED_IN, "not logged in");
        } else if (TextUtils.isEmpty(groupID)) {
            post(cb, ERR_GROUP_NOT_FOUND, "group not found");
        } else {
            synchronized (groups) {
                List<TIMManager> members = groups.get(groupID);
                if (members == null) {
                    // Any non-empty groupID creates the group on first join in this stub; the real
                    // service answers that a group not created beforehand does not exist.
                    groups.put(groupID, members = new ArrayList<>());
                }
                if (!members.contains(this)) {
                    members.add(this);
                }
            }
            post(cb, 0, null);
        }
    }

    public void quitGroup(String groupID, Callback cb) {
        synchronized (groups) {
            List<TIMManager> members = groups.get(groupID);
            if (members != null && members.remove(this) && members.isEmpty()) {
                groups.remove(groupID);
            }
        }
        post(cb, 0, null);
    }

    /** The user IDs in the group, this client included. */
    public List<String> getGroupMembers(String groupID) {
        List<String> ids = new ArrayList<>();
        synchronized (groups) {
            List<TIMManager> members = groups.get(groupID);
            if (members != null) {
                for (TIMManager m : members) {
                    ids.add(m.userID);
                }
            }
        }
        return ids;
    }

    public void sendGroupMessage(String groupID, boolean custom, String data, Callback cb) {
        List<TIMManager> receivers;
        synchronized (groups) {
            List<TIMManager> members = groups.get(groupID);
            if (userID == null || members == null || !members.contains(this)) {
                post(cb, ERR_NOT_GROUP_MEMBER, "not a member of the group");
                return;
            }
            receivers = new ArrayList<>(members);
        }
        TIMMessage msg = new TIMMessage();
        msg.groupID = groupID;
        msg.sender = userID;
        msg.senderName = nickName;
        msg.senderFace = faceUrl;
        msg.custom = custom;
        msg.data = data;
        for (final TIMManager m : receivers) {
            if (m != this) {
                handler.post(() -> {
                    if (m.listener != null) {
                        m.listener.onNewMessage(msg);
                    }
                });
            }
        }
        post(cb, 0, null);
    }

    private void post(final Callback cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        handler.post(() -> {
            if (code == 0) {
                cb.onSuccess();
            } else {
                cb.onError(code, desc);
            }
        });
    }
}
