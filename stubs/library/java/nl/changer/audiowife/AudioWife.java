// Stand-in for AudioWife 1.0.3 (nl.changer.audiowife:audiowife), for this build: one shared
// android.media.MediaPlayer with play/pause views, a seek bar and time views that follow playback.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class AudioWife {

    private static final int PROGRESS_UPDATE_MS = 100;

    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private View playView;
    private View pauseView;
    private SeekBar seekBar;
    private TextView runtimeView;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                showPosition(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /** Prepares the audio at uri; the views are set after this. */
    public AudioWife init(Context ctx, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }
        release();
        this.uri = uri;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(ctx, uri);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return this;
        }
        // On completion this stub only rewinds the shown position and brings back the play view;
        // AudioWife itself also hands the event on to listeners added through
        // addOnCompletionListener, which this stub does not offer.
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(updateProgress);
            showPosition(0);
            setPlayable();
        });
        mediaPlayer = player;
        return this;
    }

    /** A click on the view starts playback; it is shown while the audio is not playing. */
    public AudioWife setPlayView(View play) {
        playView = play;
        // The click only calls play() here; AudioWife itself also lets callers add their own play
        // click listeners through addOnPlayClickListener, which this stub lacks.
        play.setOnClickListener(v -> play());
        return this;
    }

    /** A click on the view pauses playback; it is shown while the audio plays. */
    public AudioWife setPauseView(View pause) {
        pauseView = pause;
        pause.setOnClickListener(v -> pause());
        return this;
    }

    public AudioWife setSeekBar(SeekBar seekbar) {
        seekBar = seekbar;
        seekbar.setMax(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
        seekbar.setProgress(0);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    showPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return this;
    }

    /** Shows the current playback time. */
    public AudioWife setRuntimeView(TextView currentTime) {
        runtimeView = currentTime;
        currentTime.setText(format(0));
        return this;
    }

    /** Shows the length of the audio. */
    public AudioWife setTotalTimeView(TextView totalTime) {
        totalTime.setText(format(mediaPlayer == null ? 0 : mediaPlayer.getDuration()));
        return this;
    }

    public void play() {
        if (uri == null) {
            throw new IllegalStateException("Uri cannot be null. Call init() before calling play()");
        }
        if (mediaPlayer == null) {
            throw new IllegalStateException("Call init() before calling play()");
        }
        if (mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        setPausable();
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(updateProgress);
            setPlayable();
        }
    }

    /** Frees the player; init must be called again before play. */
    public void release() {
        handler.removeCallbacks(updateProgress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setPlayable();
    }

    private void showPosition(int positionMs) {
        if (seekBar != null) {
            seekBar.setProgress(positionMs);
        }
        if (runtimeView != null) {
            runtimeView.setText(format(positionMs));
        }
    }

    private void setPlayable() {
        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(View.GONE);
        }
    }

    private void setPausable() {
        if (playView != null) {
            playView.setVisibility(View.GONE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(View.VISIBLE);
        }
    }

    private static String format(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
