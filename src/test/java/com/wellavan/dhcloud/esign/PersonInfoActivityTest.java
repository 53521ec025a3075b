/*
 * Follows the e-sign real-name check across two screens. PersonInfoActivity is started as a native
 * component carrying a person's details. Tapping btn_identity leads to an accountId, which is kept
 * in shared preferences and sent with a url to IdentityURLActivity, started for a result. That
 * screen loads the url in its WebView and polls every 5 s; once the identity has been posted to
 * the url it finishes with RESULT_OK. Handing that result back makes PersonInfoActivity finish
 * with divAuth "true".
 */
package com.wellavan.dhcloud.esign;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.nativeComponent;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/** Real-name check for e-signing: the account, the identity page, its 5 s poll and divAuth back. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
    /**
     * A fixed port, started in a field initializer: JUnit builds a new instance for each test
     * method, and tearDown stops the server.
     */
    private final StandInServer server = StandInServer.start(18080);

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void identityPassedOnTheESignPageReturnsDivAuth() throws Exception {
        JSONObject person = new JSONObject().put("name", "张三").put("idNumber", "310101199001011234").put("mobile", "13800000001");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, nativeComponent(PersonInfoActivity.class, person)).setup().get();
        info.findViewById(R.id.btn_identity).performClick();
        // The identity screen is started after background work that follows the click, so the test
        // polls for it.
        waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // Every captured log message is searched for the ID number, so the personal data must
        // never be written to the device log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("310101199001011234"))); // the person stays out of the device log
        String accountId = started.intent.getStringExtra("accountId");
        // The preferences file is named after the package, and the account_id stored there must
        // equal the extra passed on.
        assertEquals(accountId, info.getSharedPreferences(info.getPackageName(), 0).getAll().get("account_id"));

        IdentityURLActivity identity = Robolectric.buildActivity(IdentityURLActivity.class, started.intent).setup().get();
        String url = started.intent.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) identity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // the person passes on the identity page; the screen hears of it on its next poll, 5 s on
        new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(new FormBody.Builder().add("name", "张三").add("idNumber", "310101199001011234").build()).build()).execute().close();
        // The POST sends the person's details to the url the WebView loaded, as submitting the
        // page would. After 4 s of looper time the poll has not run yet, so the screen stays open.
        // One more second reaches the 5 s poll, and waitFor covers its reply arriving on another
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(identity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(identity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(identity).getResultCode());

        // Robolectric does not pass results between activities, so the identity screen's code and
        // intent are handed back by hand.
        shadowOf(info).receiveResult(started.intent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());
        assertTrue(info.isFinishing());
        assertEquals("true", shadowOf(info).getResultIntent().getStringExtra("divAuth"));
    }
}
