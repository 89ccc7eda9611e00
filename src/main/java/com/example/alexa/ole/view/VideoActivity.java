/*
 * Plays the video whose URI arrives in the "path" extra, in a VideoView with media controls. The
 * screen closes itself when no path is given or when playback ends, and onDestroy stops playback.
 */
package com.example.alexa.ole.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.alexa.ole.R;

/**
 * Plays the video at the "path" extra.
 */
public class VideoActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = findViewById(R.id.video_view);
        String path = getIntent().getStringExtra("path");
        // A null or empty path finishes at once. The view has already been looked up, so onDestroy
        // still calls stopPlayback on an idle view.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(path));
        // Finishing on completion means the video plays once and the user returns to the previous
        // screen.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the superclass tears the activity down.
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }
}
