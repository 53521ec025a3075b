/*
 * Plays a video in VideoPlayActivity, started with a videoUrl extra, and drives Robolectric's
 * ShadowVideoView by hand. The test sets the duration and fires onPrepared itself, then taps play
 * and pause, seeks through the SeekBar listener, and leaves with the fullscreen button. Time
 * labels are checked as minutes and seconds of milliseconds. The last checks destroy the activity
 * and run the main looper forward to show that nothing the activity scheduled is still pending.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.wellavan.dhcloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Captured when the test instance is created, before the test changes the default, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void playsPausesSeeksAndLeavesFullscreen() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));// a half-hour zone shifts no label
        String url = "http://127.0.0.1/video/intro.mp4";
        // as MyVideoView's fullscreen button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("videoUrl", url);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        // The extra's url reaches the VideoView unchanged.
        assertEquals(url, player.getVideoPath());

        // Before onPrepared fires, tapping play only shows a loading toast.
        activity.findViewById(R.id.videoOpt).performClick();
        assertEquals("玩命加载中,请稍后...", ShadowToast.getTextOfLatestToast());

        // A duration of 65000 ms is 65 s, which shows as 01:05 once prepared.
        player.setDuration(65000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        activity.findViewById(R.id.videoOpt).performClick();
        // After preparing, the same button starts playback and shows the bottom controls.
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_container).getVisibility());

        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Setting the progress alone does not seek. The seek happens in onStopTrackingTouch,
        // called here by hand as a finger lift would: 30000 ms becomes position 30000 and label
        // 00:30.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.curr_time)).getText().toString());

        // leaving fullscreen while it plays: the progress updates end with the screen
        activity.findViewById(R.id.iv_play).performClick();
        // Here the fullscreen button exits, finishing the activity while the video plays again.
        activity.findViewById(R.id.fullscreen).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Idling one second runs any tasks that are due. A next scheduled time of zero then means
        // none remain, so the progress updates stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
