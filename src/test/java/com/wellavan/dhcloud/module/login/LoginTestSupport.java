/*
 * Shared setup for the login tests: starts StandInServer on a free port, points AppHelper at it
 * and resets the stored and static sign-in state left by earlier tests; waitForStart polls for the
 * next activity a screen starts.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;

import app.base.ActivityStack;
import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import server.StandInServer;

/** The stand-in service on a free loopback port, the app pointed at it, nobody signed in. */
class LoginTestSupport {

    static StandInServer startServer() {
        StandInServer server = StandInServer.start(0);
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        // the store and the statics outlive a test: start each one signed out
        AppHelper.clearLoginInfo();
        AppHelper.setMobile("");
        AppHelper.setPwd("");
        // Zeroed so a wrong-code test sees exactly one failure.
        KeyValueStore.writeLong("login_errorcount", 0);
        // With both reset, a 401 in this test leads to a new dialog, and waiting for a non-null
        // dialog can't be satisfied by one from an earlier test.
        DHApplication.lastUnauthorizedTime = 0;
        AppHelper.unauthorizedDialog = null;
        BaseActivity.useNativeMain = false;
        // No activity is a Void, so every activity on the stack is finished.
        ActivityStack.getInstance().finishAllExcept(Void.class);
        return server;
    }

    /** Waits for the next activity the given one starts. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first one found is kept in the array;
        // waitFor's final check then sees it again instead of polling and getting null.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
