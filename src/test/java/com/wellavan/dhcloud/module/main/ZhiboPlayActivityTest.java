/*
 * Runs ZhiboPlayActivity in room L001 while the test plays the anchor through its own TIMManager
 * logged into group G_L001. The anchor's sends drive the viewer's screen, and every message the
 * viewer sends lands in anchorGot, which anchorGotCmd counts by cmd. The main looper is idled
 * after each send so the viewer handles it before the asserts. The StandInServer's liveRooms data
 * shows what the viewer reported, and tearDown destroys MLVBLiveRoom's shared instance so no room
 * state carries into the next test.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;
import com.tencent.rtmp.TXLiveBase;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.mine.MineTestSupport;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.liveroom.MLVBLiveRoom;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZhiboPlayActivityTest {
    private StandInServer server;
    private TIMManager anchor;// the anchor's IM client in room G_L001
    /**
     * Filled in order by the anchor's message listener with everything sent to the group; tests
     * read its last entry for the newest message.
     */
    private final List<TIMManager.TIMMessage> anchorGot = new ArrayList<>();
    private ZhiboPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startSignedIn(0);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so its checks find these permissions already held.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // The anchor logs in and joins G_L001 before the viewer starts, so it receives the
        // viewer's entry notice.
        anchor = new TIMManager(1400000001L);
        anchor.setMessageListener(anchorGot::add);
        anchor.login("A01", "sig-A01", "小清", "", null);
        anchor.joinGroup("G_L001", null);
    }

    @After
    public void tearDown() {
        // Without this, the shared live room instance would carry one test's room into the next.
        MLVBLiveRoom.destroySharedInstance();
        anchor.logout();
        server.stop();
    }

    /** As ZhiboNavigator.openZhiboPlay starts it for the live room of the list. */
    private void start() {
        ZhiboItem item = new ZhiboItem();
        item.live_id = "L001";
        item.live_status = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiboPlayActivity.class);
        intent.putExtra("zhiboitem", item);
        activity = Robolectric.buildActivity(ZhiboPlayActivity.class, intent).setup().get();
    }

    /**
     * The tool bar becomes visible once the room is entered, so this returns only after entry.
     */
    private void enterRoom() throws Exception {
        start();
        waitFor(() -> shown(R.id.rlay_tool_bar));
    }

    /**
     * Wraps cmd and msg as JSON and sends it to the group with the flag true, as every command
     * here is sent; plain chat goes with false. Idling the main looper makes the viewer handle the
     * message before the caller asserts.
     */
    private void anchorSends(String cmd, String msg) throws Exception {
        JSONObject json = new JSONObject().put("cmd", cmd).put("msg", msg);
        anchor.sendGroupMessage("G_L001", true, json.toString(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only messages with custom set are parsed, so plain chat text never reaches the JSON parser;
     * those whose cmd matches are counted.
     */
    private int anchorGotCmd(String cmd) throws Exception {
        int n = 0;
        for (TIMManager.TIMMessage m : anchorGot) {
            n += m.custom && cmd.equals(new JSONObject(m.data).optString("cmd")) ? 1 : 0;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void entersTheRoomHandlesTheAnchorsCommandsAndExits() throws Exception {
        enterRoom();
        assertEquals(1, anchorGotCmd("2"));// entry notice
        assertEquals("1人观看", text(R.id.tv_persons));// the anchor besides this viewer
        assertEquals("直播间下单享九折", text(R.id.tv_noticehint));
        assertEquals("清泉全系新品介绍", text(R.id.tv_intro));
        assertEquals("560", text(R.id.tv_likenum));

        // Plain chat, sent with the flag false, appears as one row in the message list.
        anchor.sendGroupMessage("G_L001", false, "欢迎大家", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.im_msg_listview)).getAdapter().getCount());
        // Command 8's msg is itself JSON, and its m becomes the notice text.
        anchorSends("8", "{\"m\":\"今晚抽奖\",\"t\":\"15\"}");
        assertEquals("今晚抽奖", text(R.id.tv_noticehint));
        anchorSends("9", "{\"m\":\"张三下单了\"}");
        assertEquals("张三下单了", text(R.id.tv_carthint));
        // A further entry notice raises the count from 1 to 2 viewers.
        anchorSends("2", "");
        assertEquals("2人观看", text(R.id.tv_persons));
        // Command 7 carries a url, a name and d. The name labels the menu button, and tapping it
        // opens the url prefixed with the server address, followed by a t query.
        anchorSends("7", "{\"u\":\"/h5fw/#/_react_/liveMenu\",\"n\":\"活动\",\"d\":\"M1\"}");
        assertEquals("活动", text(R.id.tv_menuname));
        activity.findViewById(R.id.iv_menuclick).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        // Only the prefix up to t= is compared, so the t value is left open.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/h5fw/#/_react_/liveMenu?t="));

        // Exiting asks for confirmation; button1 confirms, and the viewer then sends one leave
        // notice.
        activity.findViewById(R.id.iv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(1, anchorGotCmd("3"));// leave notice
    }

    @Test
    public void liveEndedShowsTheEndPage() throws Exception {
        enterRoom();
        // Command 6 shows the end page and makes the viewer send the same cmd 3 as a normal exit.
        anchorSends("6", "");
        assertTrue(shown(R.id.lay_end));
        assertEquals(1, anchorGotCmd("3"));
        activity.findViewById(R.id.iv_end_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatsLikesSharesAndRelaysTheProductPage() throws Exception {
        enterRoom();
        // The input opens as a dialog. Its send button posts the text to the group, where the
        // anchor gets it as the last message and the viewer's own list shows one row.
        activity.findViewById(R.id.tv_message_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("主播好");
        input.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("主播好", anchorGot.get(anchorGot.size() - 1).data);
        assertEquals(1, ((ListView) activity.findViewById(R.id.im_msg_listview)).getAdapter().getCount());

        for (int i = 0; i < 3; i++) {// 2 likes a second go out
            activity.findViewById(R.id.flay_like).performClick();
        }
        // After idling, only two like commands have arrived from three taps. The shown count is
        // 560 plus 2, which gives 562 and matches what went out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, anchorGotCmd("4"));
        assertEquals("562", text(R.id.tv_likenum));

        // A ResolveInfo for ACTION_SEND with text/plain gives the share a WeChat target to resolve
        // to.
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), weChat);
        activity.findViewById(R.id.iv_share).performClick();
        // The started intent is a chooser that wraps the share, read through EXTRA_INTENT. The
        // share is pinned to WeChat's package, and its text links to the room's share page.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/h5fw/#/_react_/liveShare/L001"));
        // The server's room must reach like_num 562 and gain share_num, so both the likes and the
        // share were reported.
        waitFor(() -> "562".equals(room().get("like_num").getAsString()) && room().has("share_num"));

        // Opening the product panel loads the live good list for L001, with the server prefix and
        // a t query.
        activity.findViewById(R.id.flay_product).performClick();
        assertTrue(shown(R.id.rlay_h5product));
        BridgeWebView web = activity.findViewById(R.id.h5_webView);
        String page = shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();// the X5 stand-in hands on to it
        assertTrue(page, page.startsWith("http://127.0.0.1:" + server.getPort() + "/h5fw/#/_react_/liveGoodList/L001?t="));
        // A bridge message calling sendLiveMessage relays content to the group as JSON {"m": ...}
        // in msg, and shows productnum as the product count.
        web.send("{\"handlerName\":\"sendLiveMessage\",\"data\":\"{\\\"content\\\":\\\"李四下单了\\\",\\\"productnum\\\":\\\"7\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"m\":\"李四下单了\"}", new JSONObject(anchorGot.get(anchorGot.size() - 1).data).getString("msg"));
        assertEquals("7", text(R.id.tv_productnum));
        // closeWindow from the page hides the product panel again.
        web.send("{\"handlerName\":\"closeWindow\",\"data\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(R.id.rlay_h5product));
    }

    /**
     * Returns the first entry of the server's liveRooms array.
     */
    private JsonObject room() {
        return server.data().getAsJsonArray("liveRooms").get(0).getAsJsonObject();
    }

    @Test
    public void coHostsWhenTheAnchorAccepts() throws Exception {
        TXLiveBase.getInstance().setLicence(RuntimeEnvironment.getApplication(), "licence-url", "licence-key");// as SplashActivity does
        enterRoom();
        // Command 12 naming this viewer's id shows the link-mic invitation, and accepting it sends
        // one linkmic_request.
        anchorSends("12", "{\"d\":\"viewer_10001\"}");
        assertTrue(shown(R.id.lay_linkmic));
        activity.findViewById(R.id.tv_linkmic_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, anchorGotCmd("linkmic_request"));

        // The anchor's acceptance, addressed to viewer_10001, makes the viewer send anchor_enter
        // and add a co-host item with its close button shown.
        anchorSends("linkmic_response", "{\"to\":\"viewer_10001\",\"accept\":true}");
        assertEquals(1, anchorGotCmd("anchor_enter"));
        View item = activity.<ViewGroup>findViewById(R.id.lay_linkmic_content).getChildAt(0);
        View close = item.findViewById(R.id.iv_linkmic_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();// one tap asks to quit
        // Confirming the zhibo_linkmic_close dialog removes the item and sends anchor_exit once.
        MainTestSupport.dialogWith(activity.getString(R.string.zhibo_linkmic_close)).findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.<ViewGroup>findViewById(R.id.lay_linkmic_content).getChildCount());
        assertEquals(1, anchorGotCmd("anchor_exit"));
    }
}
