/*
 * Plays one video whose location arrives as an intent extra: onCreate inflates the layout, then
 * initContent reads the path, binds a MediaController to the VideoView and starts playback. The
 * pause, resume and destroy callbacks then pause, restart or stop that same view and switch the
 * window's keep-screen-on flag.
 */
package com.syleria.phone.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syleria.phone.R;
import com.syleria.phone.core.ActivityWrapper;

public class VideoActivity extends ActivityWrapper {
    /**
     * 控件
     */
    private MediaController mediaController;
    private VideoView videoView;

    /**
     * 数据
     */
    private String videoPath;

    /**
     * Order matters: play needs both videoPath from initData and the view and controller from
     * initViews.
     */
    private void initContent() {
        initData();
        initViews();
        play();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("VideoActivity.EXTRA_PATH")) {
            videoPath = intent.getStringExtra("VideoActivity.EXTRA_PATH");
        }
    }

    private void initViews() {
        mediaController = new MediaController(getActivity());
        videoView = (VideoView) findViewById(R.id.video);
    }

    private void play() {
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();
        videoView.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent, since initViews looks up R.id.video in it.
        setContentView(R.layout.activity_video);
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
            // Cleared so the null checks in onPause and onResume skip a stopped player.
            videoView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setKeepScreenOn(false);
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setKeepScreenOn(true);
        if (videoView != null) {
            videoView.start();
        }
    }
}
