/*
 * Checks paging and refresh in ZhiboMarketActivity's RecyclerView against a StandInServer whose
 * first page has three rooms and whose second page adds one. Drags built by drag pull up at the
 * bottom to load the next page and pull down at the top to reload the first, and each step waits
 * for the adapter count. Tapping an item either toasts that the room has not started or starts
 * ZhiboPlayActivity for a result. Delivering that result reloads the first page.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.mine.MineTestSupport;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZhiboMarketActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startSignedIn(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesRefreshesAndOpensTheLiveRoom() throws Exception {
        // as ZbBanner's "view more" starts it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ZhiboMarketActivity activity = Robolectric.buildActivity(ZhiboMarketActivity.class,
                new Intent(home, ZhiboMarketActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.zhibomarket_rv);

        // The first page holds three items.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        drag(list, -300);// up at the bottom: page 2
        // Page 2 adds one item, so the count goes from 3 to 4.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Scrolling back and idling the main looper lets the list settle at the top before the
        // pull-down.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 300);// down at the top: page 1 again
        // The pull-down replaces the list with page 1, so the count falls back to 3.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        list.getLayoutManager().findViewByPosition(1).performClick();// L002 has not started
        assertEquals("直播尚未开始", ShadowToast.getTextOfLatestToast());

        list.getLayoutManager().findViewByPosition(0).performClick();// L001 is live
        // The live room is started for a result with request code 1002 and the tapped item as a
        // Serializable extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZhiboPlayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002, started.requestCode);
        assertEquals("L001", ((ZhiboItem) started.intent.getSerializableExtra("zhiboitem")).live_id);

        // Loading page 2 again first makes the returned result's effect visible, since the count
        // can fall to 3 only if the list reloads.
        drag(list, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Delivering RESULT_CANCELED with no data still reloads page 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);// back from the room
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * Sends down, move and up events 50 ms apart at the view's center, with the move and up
     * shifted by dy pixels; a negative dy moves the finger up.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
