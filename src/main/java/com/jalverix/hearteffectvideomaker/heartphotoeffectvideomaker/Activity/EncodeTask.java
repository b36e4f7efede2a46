package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.content.Intent;
import android.media.MediaScannerConnection;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import ads.AdManager;

/**
 * Runs the slideshow editor's export command with FFmpeg on the thread it is started on, shows the
 * encoded share of totalSeconds in the export dialog and, when ffmpeg returns 0, opens the preview
 * of the written video (after the interstitial, when one shows). Any other return code, 255 for a
 * cancel included, only closes the dialog.
 */
final class EncodeTask implements Runnable {
    private final MultipleImagesActivity activity;
    private final int totalSeconds;
    private final StringBuilder command;
    private final String outputPath;

    EncodeTask(MultipleImagesActivity activity, int totalSeconds, StringBuilder command, String outputPath) {
        this.activity = activity;
        this.totalSeconds = totalSeconds;
        this.command = command;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        Config.enableStatisticsCallback(statistics -> {
            int percent = (int) (statistics.getTime() * 100L / (totalSeconds * 1000L));
            if (percent < 100 && activity.processText != null) {
                activity.runOnUiThread(() -> activity.processText.setText("Exporting Video (" + percent + "%)"));
            }
        });
        int rc = FFmpeg.execute(command.toString());
        activity.runOnUiThread(() -> {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            if (rc == 0) {
                openPreview();
            }
        });
    }

    private void openPreview() {
        if (AdManager.showInterstitial(activity, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdManager.showInterstitial(activity, false);
                    startPreview();
                }
            });
            return;
        }
        startPreview();
    }

    private void startPreview() {
        Intent intent = new Intent(activity, PreviewVideoActivity.class);
        intent.putExtra("filepath", outputPath);
        intent.putExtra("backpressed", false);
        activity.startActivity(intent);
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{outputPath}, null, null);
    }
}
