/*
 * Plays one video full screen: initData takes the path from the "videoUrl" intent extra, and
 * initView hands it to the custom video view and then switches that view to fullscreen.
 */
package com.wellavan.dhcloud.module.main;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.view.MyVideoView;

public class VideoPlayActivity  extends BaseActivity{

    private String videoUrl;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_videoplay;
    }

    @Override
    public void initData() {
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    @Override
    public void initView() {
        MyVideoView videoView = (MyVideoView) findViewById(R.id.myvideoview);
        videoView.setVideoPath(videoUrl);
        videoView.enableFullscreen();
    }
}
