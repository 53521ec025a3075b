/*
 * Wraps a VideoView in a layout with a cover image, a play overlay and a bottom bar holding a play
 * button, seek bar, elapsed and total time, and a fullscreen toggle. The view starts unprepared:
 * the overlay only warns until the player's prepared callback records the duration, which becomes
 * the seek bar maximum, so progress is in milliseconds. A Handler-posted runnable then refreshes
 * the bar every 500 ms and is removed on pause or detach. setVideoPath loads the source and
 * fetches a cover frame on a worker thread. startPlayback and pausePlayback let outside callers
 * drive playback.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.VideoPlayActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class MyVideoView extends RelativeLayout {

    private Context context;
    private VideoView videoView;
    private ImageView coverView;
    private ImageView playButton;
    private ImageView fullscreenView;
    private TextView currTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private LinearLayout bottomContainer;
    /**
     * Set only by the prepared callback; gates the overlay, startPlayback and pausePlayback.
     */
    private boolean prepared = false;
    /**
     * Created on the thread that builds the view, so the progress runnable runs on that thread's
     * looper, where the views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Kept only to pass to VideoPlayActivity as the videoUrl extra.
     */
    private String videoPath;
    private ImageView videoOptView;
    /**
     * Set by enableFullscreen; decides whether the toggle opens the player screen or finishes it.
     */
    private boolean fullscreenMode = false;
    /**
     * Reschedules itself every 500 ms even while paused, so the loop lives until removeCallbacks
     * is called; it only moves the bar while playing. Example: at 75000 ms the bar moves to 75000
     * and the label reads 01:15.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                currTimeView.setText(formatTime(currentPosition));
            }
            handler.postDelayed(progressUpdater, 500);
        }
    };

    public MyVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void startPlayActivity() {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        intent.putExtra("videoUrl", videoPath);
       getContext().startActivity(intent);
    }


    private void initViews(Context context) {
        this.context = context;
        // 加载布局
        View rootView = View.inflate(getContext(), R.layout.layout_video, null);
        // The inflated layout fills this view, so the player and its controls size with it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(rootView, layoutParams);

        videoView = rootView.findViewById(R.id.videoView);
        coverView = rootView.findViewById(R.id.imageView);
        bottomContainer = rootView.findViewById(R.id.bottom_container);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the player's own state; the button's selected state mirrors it so its
                // drawable switches between play and pause.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressUpdater);
                    playButton.setSelected(false);
                } else {
                    // A delay of 0 queues the first update for the next pass of the message loop
                    // instead of running it inline.
                    handler.postDelayed(progressUpdater, 0);
                    videoView.start();
                    playButton.setSelected(true);
                }
            }
        });
        fullscreenView = (ImageView) rootView.findViewById(R.id.fullscreen);
        fullscreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting only finishes the host when it is a VideoPlayActivity; in any other host
                // the tap does nothing.
                if (fullscreenMode) {
                    // exit fullscreen mode
                    if (context instanceof VideoPlayActivity) {
                        ((VideoPlayActivity) context).finish();
                    }
                } else {
                    // enter fullscreen mode
                    startPlayActivity();
                }
            }
        });
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //按住seekbar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //移动seekbar
                int progress = seekBar.getProgress();
                // The seek happens only when the drag ends; the label is set here because the
                // updater skips updates while paused.
                videoView.seekTo(progress);
                currTimeView.setText(formatTime(progress));
            }
        });
        totalTimeView = (TextView) rootView.findViewById(R.id.total_time);
        currTimeView = (TextView) rootView.findViewById(R.id.curr_time);
        videoOptView = (ImageView) rootView.findViewById(R.id.videoOpt);
        // Disabled until onPrepared enables it.
        videoOptView.setEnabled(false);
        videoOptView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before preparation a tap only shows a loading toast.
                if (!prepared) {
                    Toast.makeText(getContext(), "玩命加载中,请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    coverView.setVisibility(View.GONE);
                    videoOptView.setVisibility(View.GONE);
                    bottomContainer.setVisibility(View.VISIBLE);
                    playButton.setSelected(true);
                    handler.postDelayed(progressUpdater, 0);
                    // Resumes from the bar position, so a prior drag or the reset to 0 after
                    // completion decides where playback starts.
                    videoView.seekTo(seekBar.getProgress());
                    videoView.start();
                }
            }
        });

        //监听是否初始化成
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only now; using it as the bar maximum keeps progress and
                // seekTo in milliseconds. Example: a 90000 ms clip gives max 90000 and total
                // 01:30.
                prepared = true;
                videoOptView.setEnabled(true);
                totalTimeView.setText(formatTime(videoView.getDuration()));
                seekBar.setMax(videoView.getDuration());
                // Every info event from the player is reported as handled.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the end, restores the cover and overlay and resets bar and label to 0, so
                // the next start begins at the beginning.
                coverView.setVisibility(View.VISIBLE);
                videoOptView.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.GONE);
                seekBar.setProgress(0);
                currTimeView.setText(formatTime(0));
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView skips its default error
                // dialog.
                videoView.stopPlayback();
                return true;
            }
        });
    }

    /**
     * Does nothing before preparation or while playing; otherwise resumes from the bar position,
     * skipping the seek at 0, and hides the cover.
     */
    public void startPlayback() {
        if (prepared && !videoView.isPlaying()) {
            int progress = seekBar.getProgress();
            if (progress > 0) {
                videoView.seekTo(progress);
            }
            videoView.start();
            handler.postDelayed(progressUpdater, 0);
            playButton.setSelected(true);
            coverView.setVisibility(View.GONE);
            videoOptView.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses only while playing, but always shows the cover and overlay, so a view that never
     * started gets the same idle look.
     */
    public void pausePlayback() {
        if (prepared && videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setSelected(false);
        }
        coverView.setVisibility(View.VISIBLE);
        videoOptView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the 500 ms loop, which would otherwise keep reposting after the view leaves the
        // window.
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Sets the source and builds a cover frame. The metadata retrieval runs on a worker thread, as a
     * remote path blocks until the frame is fetched; the cover is then set on the main thread.
     */
    public void setVideoPath(final String videoPath) {
        this.videoPath = videoPath;
        videoView.setVideoPath(videoPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // An empty header map is passed with the path.
                media.setDataSource(videoPath, new HashMap());
                // The time is in microseconds; with OPTION_CLOSEST_SYNC this takes the sync frame
                // nearest the very start.
                final Bitmap frameAtTime = media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // a screen closed while the frame was fetched shows no cover
                        if (!isAttachedToWindow()) {
                            return;
                        }
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), frameAtTime);
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Glide crops to center and then rounds the corners by 8 px; the banner
                        // drawable shows until the frame is ready.
                        RequestOptions multiTransformation = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8));
                        Glide.with(context).load(drawable).placeholder(ContextCompat.getDrawable(context, R.drawable.banner_default)).apply(multiTransformation).into(coverView);
                    }
                });
                // A failure while releasing the retriever is ignored, so the cover is still set.
                try {
                    media.release();
                } catch (Exception e) {

                }
            }
        }).start();
    }

    public void enableFullscreen() {

        // Makes the toggle finish the hosting VideoPlayActivity instead of starting another one;
        // the selected state swaps its drawable.
        fullscreenMode = true;
        fullscreenView.setSelected(true);
    }

    protected String formatTime(long time) {
        // Formats milliseconds as minutes and seconds in GMT so no local offset shifts the value.
        // Example: 75000 gives 01:15.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return format.format(c.getTime());
    }
}
