/*
 * Lets the user pick a span of an audio file on a waveform, preview it, and cut it to an MP3.
 * onCreate reads the duration and prepares a MediaPlayer. Touches on the waveform move the nearer
 * marker, and scrolls keep moving that same marker. previewUpdate polls the player every 100 ms
 * and stops it at the end marker. save runs ffmpeg on a worker thread, and onTrimmed, back on the
 * UI thread, stores the clip as MyApplication's selected music before finishing.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import java.io.File;
import java.util.Locale;

import data.ShareItem;

/**
 * Trims the track passed as "pos" (its path) and "name" to the span between the start and end
 * markers. Saving writes the span to StorageFiles.tempAudioDir/temp.mp3, makes it the chosen
 * music and returns RESULT_OK with "result" = true; back returns without a result.
 */
public class Crop_cutteraudio_activity extends AppCompatActivity implements WaveformView.WaveformListener {
    /**
     * This is the polling interval, so playback can run up to about this long past the end marker
     * before it is paused.
     */
    private static final int PREVIEW_UPDATE_MS = 100;

    private String path;
    private String name;
    private WaveformView waveformView;
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView playButton;
    private ImageView pauseButton;
    private MediaPlayer player;
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int durationMs;
    private int startMs;
    private int endMs;
    /**
     * Set by onWaveformTouch and kept for the scrolls that follow, so one drag moves one marker.
     */
    private boolean movingStart;

    private final Runnable previewUpdate = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once playback has stopped.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= endMs) {
                stopPreview();
            } else {
                waveformView.setPlayPosition(position);
                handler.postDelayed(this, PREVIEW_UPDATE_MS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_cutter_audio);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        path = getIntent().getStringExtra("pos");
        name = getIntent().getStringExtra("name");

        ((TextView) findViewById(R.id.tv_title)).setText(name);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        playButton = findViewById(R.id.iv_play);
        pauseButton = findViewById(R.id.iv_music_pause);
        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // If the metadata cannot be read, durationMs stays 0, the span is 0 to 0, and save
            // refuses it.
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        waveformView.setDuration(durationMs);
        startMs = 0;
        endMs = durationMs;
        showSpan();

        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            // Stops the preview and resets the buttons when playback reaches the end of the track.
            player.setOnCompletionListener(mp -> stopPreview());
        } catch (Exception e) {
            e.printStackTrace();
            // With no player, startPreview returns at once, while saving still works.
            player = null;
        }

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        playButton.setOnClickListener(v -> startPreview());
        pauseButton.setOnClickListener(v -> stopPreview());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    /** Plays the chosen span from its start; playback stops at the end marker. */
    private void startPreview() {
        if (player == null) {
            return;
        }
        player.seekTo(startMs);
        player.start();
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        // Removing the callback first keeps repeated taps from running two polling loops.
        handler.removeCallbacks(previewUpdate);
        handler.post(previewUpdate);
    }

    private void stopPreview() {
        handler.removeCallbacks(previewUpdate);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveformView.setPlayPosition(-1);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    private void showSpan() {
        waveformView.setSelection(startMs, endMs);
        startTimeView.setText(AudioListFragment.formatDuration(startMs));
        endTimeView.setText(AudioListFragment.formatDuration(endMs));
    }

    /** Moves the marker picked on touch; neither marker passes the other. */
    private void moveMarker(int ms) {
        if (movingStart) {
            // Clamping keeps startMs <= endMs, so dragging the start past the end pins it at the
            // end.
            startMs = Math.min(ms, endMs);
        } else {
            endMs = Math.max(ms, startMs);
        }
        showSpan();
    }

    @Override
    public void onWaveformTouch(float x) {
        int ms = waveformView.pixelsToMillisecs(x);
        int toStart = Math.abs(ms - startMs), toEnd = Math.abs(ms - endMs);
        // The nearer marker moves. With start 2000 and end 4000, a touch at 7000 is 5000 from the
        // start and 3000 from the end, so the end moves to 7000. On a tie the start moves only if
        // the touch lies before the end; with both markers at 5000, a touch at 5000 moves the end.
        movingStart = toStart < toEnd || (toStart == toEnd && ms < endMs);
        moveMarker(ms);
    }

    @Override
    public void onWaveformScroll(float x) {
        moveMarker(waveformView.pixelsToMillisecs(x));
    }

    /**
     * Release, zoom and load need no handling here.
     */
    @Override
    public void onWaveformRelease() {
    }

    @Override
    public void onWaveformZoom(float direction) {
    }

    @Override
    public void onWaveformLoaded() {
    }

    /** Cuts the span with ffmpeg on a worker thread; the result is handled on the UI thread. */
    private void save() {
        // Rejects an empty span, which is also what a file with an unreadable duration gives.
        if (endMs <= startMs) {
            Toast.makeText(this, "Please select a part of the music", Toast.LENGTH_SHORT).show();
            return;
        }
        stopPreview();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final File output = new File(StorageFiles.tempAudioDir, "temp.mp3");
        // Captured before the thread starts, so the cut uses the span as it was when save was
        // tapped.
        final int clipStart = startMs;
        final int clipLength = endMs - startMs;
        new Thread(() -> {
            StorageFiles.tempAudioDir.mkdirs();
            // -ss and -t before -i select the span on the input, -vn drops any picture stream, and
            // libmp3lame encodes MP3, while -y overwrites the temp.mp3 left by an earlier cut.
            String[] command = {"-y", "-ss", seconds(clipStart), "-t", seconds(clipLength), "-i", path,
                    "-vn", "-acodec", "libmp3lame", output.getAbsolutePath()};
            int rc = FFmpeg.execute(command);
            runOnUiThread(() -> onTrimmed(rc, output, clipLength));
        }).start();
    }

    private static String seconds(int ms) {
        // Locale.US keeps a decimal point, so 1500 ms becomes 1.500.
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    private void onTrimmed(int rc, File output, int clipLength) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A zero return code alone is not taken as success; the output file must also exist.
        if (rc != 0 || !output.exists()) {
            Toast.makeText(this, "Could not cut this music", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareItem item = new ShareItem();
        item.path = output.getAbsolutePath();
        item.title = name;
        // This is the length of the cut span, not of the whole track.
        item.durationMs = clipLength;
        MyApplication.getInstance().setSelectedMusic(item);
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // The tick is removed before the player is released, so it cannot poll a released player.
        handler.removeCallbacks(previewUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
