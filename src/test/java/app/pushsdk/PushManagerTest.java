/*
 * Tests that events from three vendor push receivers reach the PushCallback given to
 * PushManager.register. setUp registers a callback that turns each event into one line of the
 * events list. Each test feeds messages into a receiver as its SDK would, idles the main looper,
 * then compares the whole list in order. The lines use PushMessage's string form, whose platform
 * field tells the receivers apart: 1 for MiuiReceiver, 2 for EMHuaWeiPushService and 3 for
 * PushMessageReceiverImpl. One test checks that events after an unregister are dropped and that a
 * repeated unregister is reported once.
 */
package app.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.hms.push.RemoteMessage;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zk.push.emui.EMHuaWeiPushService;
import com.zk.push.miui.MiuiReceiver;
import com.zk.push.vivo.PushMessageReceiverImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppPaths;
import push.PushMessage;

/** Each vendor's events, as its SDK delivers them to the receiver, reach the app's push callback. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * There is one entry per callback in arrival order, and the message entries rely on
     * PushMessage's toString for their text.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PushManager.register(context, true, AppPaths.logDir, false, new PushCallback() {
            // The error code and id are recorded as given; every test below expects 0 with the
            // vendor's id.
            public void onRegister(Context c, int errorCode, String registerID) {
                events.add("register " + errorCode + " " + registerID);
            }

            public void onUnRegister(Context c) {
                events.add("unregister");
            }

            public void onMessage(Context c, PushMessage message) {
                events.add("arrived " + message);
            }

            public void onMessageThrough(Context c, PushMessage message) {
                events.add("through " + message);
            }

            public void onMessageClicked(Context c, PushMessage message) {
                events.add("clicked " + message);
            }
        });
    }

    @Test
    public void xiaomi() {
        MiuiReceiver receiver = new MiuiReceiver();
        // A "register" command result with one argument and code 0 becomes onRegister, with that
        // argument as the id.
        receiver.onCommandResult(context, new MiPushCommandMessage("register", Collections.singletonList("mi-1"), 0L));
        // As the expected line shows, the arrived notification takes its title from the content
        // JSON's title field, while the click below keeps the title argument.
        receiver.onNotificationMessageArrived(context, new MiPushMessage("m1", 1, "标题", "{\"title\":\"发货\"}"));
        receiver.onNotificationMessageClicked(context, new MiPushMessage("m1", 1, "标题", "正文"));
        // A message with notify type 0 coming in as pass-through becomes onMessageThrough.
        receiver.onReceivePassThroughMessage(context, new MiPushMessage("m2", 0, "", "透传"));
        MiuiReceiver.unregister(context);
        // Idling runs whatever the receivers queued on the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("register 0 mi-1",
                "arrived messageId=m1, notifyType=1, title=发货, content={\"title\":\"发货\"}, platform=1",
                "clicked messageId=m1, notifyType=1, title=标题, content=正文, platform=1",
                "through messageId=m2, notifyType=0, title=, content=透传, platform=1",
                "unregister"), events);
    }

    @Test
    public void huawei() {
        EMHuaWeiPushService service = Robolectric.setupService(EMHuaWeiPushService.class);
        // A new token counts as a register with error code 0.
        service.onNewToken("hw-1");
        // The data message has no id, so messageId prints as null, and it is reported as
        // pass-through with its title read from the JSON body.
        service.onMessageReceived(new RemoteMessage("{\"title\":\"发货\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("register 0 hw-1",
                "through messageId=null, notifyType=0, title=发货, content={\"title\":\"发货\"}, platform=2"), events);
    }

    @Test
    public void eventsQueuedAfterAnUnregisterAreDropped() {
        EMHuaWeiPushService service = Robolectric.setupService(EMHuaWeiPushService.class);
        // Each receiver is unregistered twice, yet the expected list holds one unregister per
        // receiver. The message or id sent after each unregister adds nothing.
        EMHuaWeiPushService.unregister(context);
        EMHuaWeiPushService.unregister(context);
        service.onMessageReceived(new RemoteMessage("{\"title\":\"发货\"}"));
        MiuiReceiver.unregister(context);
        MiuiReceiver.unregister(context);
        new MiuiReceiver().onReceivePassThroughMessage(context, new MiPushMessage("m2", 0, "", "透传"));
        PushMessageReceiverImpl.unregister(context);
        PushMessageReceiverImpl.unregister(context);
        new PushMessageReceiverImpl().onReceiveRegId(context, "vivo-1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("unregister", "unregister", "unregister"), events);
    }

    @Test
    public void vivo() {
        PushMessageReceiverImpl receiver = new PushMessageReceiverImpl();
        receiver.onReceiveRegId(context, "vivo-1");
        // The long id 7 prints as messageId=7, and the click is reported with notifyType 1.
        receiver.onNotificationMessageClicked(context, new UPSNotificationMessage(7L, "发货", "正文"));
        PushMessageReceiverImpl.unregister(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("register 0 vivo-1",
                "clicked messageId=7, notifyType=1, title=发货, content=正文, platform=3",
                "unregister"), events);
    }
}
