/*
 * Starts loading the url in onCreate and begins playback once the player reports it is prepared.
 * position carries the playback point across pauses and re-creation: onPause records it,
 * onSaveInstanceState saves it, onCreate reads it back and onPrepared seeks to it. An empty url or
 * a player error hides the video and shows the error view.
 */
package com.syritec.superdeals;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the intent's "url" extra, titled by its "title" extra.
 */
public class VideoActivity extends BasicActivity {
    private VideoView videoView;
    private View loadingView;
    private View errorView;
    /**
     * Milliseconds into the video; 0 means play from the start.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String title = getIntent().getStringExtra("title");
        setUpToolbar(title);

        videoView = (VideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.video_loading);
        errorView = findViewById(R.id.video_error);
        if (savedInstanceState != null) {
            // For example, a video paused at 42000 ms and then rotated resumes from 42000 once
            // prepared again.
            position = savedInstanceState.getInt("position", 0);
        }

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showError();
            // Returns before any listener is set or any url loaded, so no player callback follows.
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                // Position 0 needs no seek.
                if (position > 0) {
                    videoView.seekTo(position);
                }
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError();
                // handled: no system error dialog
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video updates position, so a pause before preparation keeps a position
        // that was restored earlier.
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when it is zero; onCreate also reads a missing value as zero.
        outState.putInt("position", position);
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the activity goes away.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "page_video_ac";
    }
}
