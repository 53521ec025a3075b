/*
 * Boots the app as a launcher would and prints what ends up on screen, for inspection rather than
 * assertion. It reads the port from the requesturl resource and starts StandInServer on it. It
 * then builds the launcher activity and, for a fixed number of rounds, runs the main looper and
 * builds any activity the current one started. Finally it prints the visible text of the resting
 * screen and of any showing dialog, and always stops the server.
 */
package com.wellavan.dhcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Starts the app as the host does: the stand-in service on the port of `requesturl`, the manifest's
 * launcher activity through Robolectric (which creates the manifest's application first), the main looper
 * run; then prints the screen the app shows. Run alone: mvn -q test -Dtest=AppStarter
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() throws Exception {
        // The port must be the one in requesturl, since the app reaches its service through that
        // resource, not through a URL set here.
        Uri service = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.requesturl));
        StandInServer server = StandInServer.start(service.getPort());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // the host starts what the app starts, until the app rests on a screen
            for (int i = 0; i < 30; i++) {
                // Thirty rounds of 100 ms give the app about three seconds to move through its
                // screens; an activity started after that is not followed.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                // Only intents with a component are followed; an implicit intent names no class
                // that could be built.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            System.out.println("Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView's text indented by two spaces.
     * A view that is not shown is skipped with its whole subtree, since isShown is false for every
     * descendant of a hidden parent.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
