/*
 * Builds the final MP4 from the frames that ImageCreatorService produced, the chosen music and an
 * overlay image, and shows the export progress on screen. onCreate saves the overlay bitmap from
 * MultipleActivity as a PNG and registers itself with the service. It calls startExport at once if
 * the frames are already done. startExport sets the video length, and joinAudio then runs two
 * blocking FFmpeg passes on background threads: the first cuts or loops the music to that length,
 * and the second composites the frames, a looping theme frame sequence and the overlay with that
 * audio. The static currentActivity and progressText let the worker threads reach the screen, and
 * MyApplication.isProcessing gates the back key until a pass reports its result.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service.ImageCreatorService;

import ads.AdManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ProgressActivity extends AppCompatActivity {
    /**
     * Holds the most recently created instance. Worker threads use it for runOnUiThread, and
     * finishProgress uses it to close the screen.
     */
    public static Activity currentActivity;
    /**
     * Static so that the FFmpeg statistics callback, which runs off the UI thread, can post
     * percentage text to it.
     */
    public static TextView progressText;
    MyApplication app;
    private LinearLayout adContainer;
    /**
     * Video length in seconds, set by startExport. It drives the -t limits of both FFmpeg passes
     * and the progress percentage.
     */
    float duration;
    /**
     * Timestamped MP4 in dcimAppDir. It is chosen just before the second pass and passed to
     * PreviewVideoActivity on success.
     */
    File outputFile;
    private Bitmap sourceBitmap;
    private String tag = ProgressActivity.class.getSimpleName();
    /**
     * Output of the audio pass (appDir/audio.mp3). The second pass reads it through the amovie
     * filter.
     */
    private File audioFile;
    private File audioListFile;
    private boolean bitmapReady = false;
    /**
     * Subdirectories of the theme's temp folder. Their frames are moved into new_temp in name
     * order.
     */
    private File[] imageDirs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        currentActivity = this;
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        this.app = MyApplication.getInstance();


        this.adContainer = findViewById(R.id.nativeAdll);
        AdManager.loadNativeAd(this,this.adContainer,true);
        // Raised before any export work so that onBackPressed ignores the back key from here on.
        MyApplication.isProcessing = true;

        // The overlay comes from a static field on MultipleActivity. If that field is null,
        // sourceBitmap keeps its previous value.
        if (MultipleActivity.savedBitmap != null) {
            this.sourceBitmap = MultipleActivity.savedBitmap;
        }

        progressText = findViewById(R.id.iv_textprocess);
        this.bitmapReady = true;
        if (this.bitmapReady) {

            // The overlay is written to appDir/bitmap_temp.png. The video pass reads it as input 2
            // and deletes it after a successful export.
            saveBitmap(this.sourceBitmap);
        }
        else {
            // draw the watermark in the top-right corner of the overlay
            Bitmap source = this.sourceBitmap;
            int width = MyApplication.videoWidth;
            int height = MyApplication.videoHeight;
            Bitmap watermark = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watermark), 90, 19, false);
            int left = width - (watermark.getWidth() + 15);
            Bitmap result = Bitmap.createBitmap(width, height, source.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(source, new Matrix(), new Paint());
            canvas.drawBitmap(watermark, left, 15.0f, new Paint());
            saveBitmap(result);
        }
        // Registering here gives the service a reference to this screen. If the frames are already
        // finished, the export starts at once from onCreate.
        ImageCreatorService.progressActivity = this;
        if (ImageCreatorService.imagesReady) {
            startExport();
        }
    }

    /**
     * Replaces appDir/bitmap_temp.png with a lossless PNG of the given bitmap. I/O errors are only
     * printed, so the export continues without a fresh overlay file.
     */
    private static void saveBitmap(Bitmap bitmap) {
        File file = new File(StorageFiles.appDir, "bitmap_temp.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so that the export thread can close the screen without holding the instance. It does
     * nothing when no instance has been created.
     */
    public static void finishProgress() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public final void startExport() {
        // The video length is seconds per image times the number of selected items. For example, 3
        // s × 10 items gives 30.0 s.
        this.duration = this.app.secondsPerImage * this.app.selectedItems.size();
        joinAudio();
    }

    private void joinAudio() {
        // Posted through currentActivity so that the text is changed on the UI thread whichever
        // thread runs joinAudio.
        currentActivity.runOnUiThread(new Runnable() {
            public final void run() {
                ProgressActivity.progressText.setText("Exporting Video (0%)...");
            }
        });
        // wait until the image frames have been generated
        do {
        } while (!ImageCreatorService.imagesReady);


        if (!StorageFiles.tempDir.exists()) {
            StorageFiles.tempDir.mkdirs();
        }
        this.audioListFile = new File(StorageFiles.tempDir, "audio.txt");
        this.audioFile = new File(StorageFiles.appDir, "audio.mp3");
        // Earlier audio.mp3 and audio.txt files are removed before a new export begins.
        this.audioFile.delete();
        this.audioListFile.delete();
        Log.e("in_joinAudio", this.duration + "_in_joinAudio");
        ArrayList<String> audioArgs = new ArrayList<>();
        Log.e("sadskjdksjd", " === " + this.app.selectedMusic.path);
        String filePath = Uri.fromFile(new File(this.app.selectedMusic.path)).getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The music length is read only when it is not yet known, and it is stored back on the
        // selected music. MediaMetadataRetriever returns the duration in milliseconds as a string.
        if (this.app.selectedMusic.durationMs <= 0.0f) {
            retriever.setDataSource(filePath);
            this.app.selectedMusic.durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                retriever.release();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // duration is in seconds and the music duration is in milliseconds, so seconds are scaled
        // by 1000 before the compare and the division. If the music is shorter than the video, it
        // is looped a few extra times so that -t has enough audio to cut. Each argument is its own
        // list entry, so a music path with spaces stays one argument.
        if (this.duration * 1000.0f > this.app.selectedMusic.durationMs) {
            audioArgs.add("-i");
            audioArgs.add(this.app.selectedMusic.path);
            audioArgs.add("-loop");
            // Worked example: a 30 s video with 12000 ms of music gives 30000 / 12000 = 2 by
            // integer division, plus 2 = 4.
            audioArgs.add(String.valueOf(Math.round((int) (this.duration * 1000.0f / (int) this.app.selectedMusic.durationMs)) + 2));
        } else {
            audioArgs.add("-i");
            audioArgs.add(this.app.selectedMusic.path);
        }
        audioArgs.add("-preset");
        audioArgs.add("ultrafast");
        audioArgs.add("-ac");
        audioArgs.add("2");
        audioArgs.add("-t");
        // Cuts the audio to exactly the video length, for example "30.0" seconds.
        audioArgs.add(String.valueOf(this.duration));
        audioArgs.add("-y");
        audioArgs.add(this.audioFile.getAbsolutePath());
        new Thread(new Runnable() {
            public final void run() {
                // FFmpeg.execute blocks until the command ends, so it runs on this worker thread.
                // Return code 0 means success, and 255 means the command was cancelled.
                int lastRC = FFmpeg.execute(audioArgs.toArray(new String[0]));
                Log.e(ProgressActivity.this.tag, lastRC + " ==> " + String.format("Command execution failed with rc=%d and the output below....", lastRC));
                if (lastRC == 0) {
                    int i = 0;
                    // Each videoPaths entry becomes a concat line of the form file '<path>'
                    // appended to tempDir/video.txt. The writer opens in append mode and is closed
                    // after every line.
                    while (i < ProgressActivity.this.app.videoPaths.size()) {
                        String line = String.format("file '%s'", ProgressActivity.this.app.videoPaths.get(i));
                        if (!StorageFiles.tempDir.exists()) {
                            StorageFiles.tempDir.mkdirs();
                        }
                        File videofile = new File(StorageFiles.tempDir, "video.txt");
                        Log.d("FFMPEG", "File append " + line);
                        if (!videofile.exists()) {
                            try {
                                videofile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            BufferedWriter buf = new BufferedWriter(new FileWriter(videofile, true));
                            buf.append(line);
                            buf.newLine();
                            buf.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        i++;
                    }
                    // new_temp receives every frame under a single numbered sequence, which the
                    // frame list is built from.
                    File newTemp = new File(StorageFiles.appDir, "new_temp");
                    // Frames of an earlier, longer export must not stay in the list.
                    StorageFiles.deleteRecursively(newTemp);
                    if (!newTemp.exists()) {
                        newTemp.mkdirs();
                        newTemp.mkdir();
                    }
                    // Directories are ordered by plain string comparison, so names "1", "10", "2"
                    // come out as 1, 10, 2.
                    ProgressActivity.this.imageDirs = StorageFiles.getTempSubDir(ProgressActivity.this.app.selectedTheme.toString()).listFiles();
                    Arrays.sort(ProgressActivity.this.imageDirs, new Comparator() {
                        public final int compare(Object obj, Object obj2) {
                            return ((File) obj).getName().compareTo(((File) obj2).getName());
                        }
                    });
                    int count = 1;
                    for (File dir : ProgressActivity.this.imageDirs) {
                        File[] subFiles = dir.listFiles();
                        Arrays.sort(subFiles, new Comparator() {
                            public final int compare(Object obj, Object obj2) {
                                return ((File) obj).getName().compareTo(((File) obj2).getName());
                            }
                        });
                        for (File f : subFiles) {
                            Log.e("==>>", "" + f.getAbsolutePath());
                            // renameTo moves each frame rather than copying it, so the theme
                            // folders are emptied. The counter runs across all directories, which
                            // gives img1.jpg, img2.jpg and so on with no gaps in the numbering,
                            // even if a rename fails.
                            f.renameTo(new File(newTemp, "img" + count + ".jpg"));
                            count++;
                        }
                    }
                    // The frame rate is frames divided by seconds. For example, 300 frames over 30
                    // s gives 10.
                    float frameRate = (float) (((double) newTemp.listFiles().length) / ((double) (ProgressActivity.this.app.secondsPerImage * ProgressActivity.this.app.selectedItems.size())));
                    // English symbols keep '.' as the decimal separator whatever the device
                    // locale, and the pattern keeps at most two decimals. For example, 7.333
                    // becomes "7.33".
                    String frameRateText = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(frameRate);
                    File lastSaveFolder = new File(StorageFiles.appDir, ".lastvideos");
                    if (!lastSaveFolder.exists()) {
                        lastSaveFolder.mkdirs();
                    }
                    File outputFolder = StorageFiles.dcimAppDir;
                    if (!outputFolder.exists()) {
                        outputFolder.mkdir();
                        outputFolder.mkdirs();
                    }
                    // The file name carries the day, month, year and time down to the second.
                    ProgressActivity.this.outputFile = new File(outputFolder, "hearteffectvideo_" + new SimpleDateFormat("dd_MM_yyyy_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4");
                    Log.e("createVideo: ", " === >>> " + ProgressActivity.this.outputFile);
                    File bitmapPngOverlayFile = new File(StorageFiles.appDir, "bitmap_temp.png");
                    File tempFolder = new File(StorageFiles.appDir, "temp");
                    if (!tempFolder.exists()) {
                        tempFolder.mkdirs();
                    }
                    // Despite its name, this file holds the concat list of frames, not audio. It
                    // is deleted first so that no lines from an earlier export remain.
                    File frameListFile = new File(tempFolder, "audio.txt");
                    if (frameListFile.exists()) {
                        frameListFile.delete();
                    }
                    try {
                        FileWriter listWriter = new FileWriter(frameListFile);
                        File[] tempFiles = newTemp.listFiles();
                        // Frames are sorted by the number after "img" so that img2 comes before
                        // img10. For example, "img12.jpg" yields substring(3, 5) = "12", which is
                        // 12. Names that do not parse count as 0 and sort first.
                        Arrays.sort(tempFiles, new Comparator() {
                            private int fileNumber(String name) {
                                int val;
                                try {
                                    val = Integer.parseInt(name.substring(3, name.lastIndexOf('.')));
                                } catch (Exception e) {
                                    val = 0;
                                }
                                return val;
                            }

                            public final int compare(Object obj, Object obj2) {
                                return fileNumber(((File) obj).getName()) - fileNumber(((File) obj2).getName());
                            }
                        });
                        for (File tempFile : tempFiles) {
                            listWriter.append("file '" + ("" + tempFile.getAbsolutePath() + "'\n"));
                        }
                        listWriter.flush();
                        listWriter.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    // Input 0 is the concat frame list at frameText fps, input 1 is the looping
                    // theme frame pattern at the same rate, and input 2 is the looping overlay
                    // PNG.
                    final StringBuilder videoCommand = new StringBuilder();
                    videoCommand.append("-y ");
                    videoCommand.append("-r ");
                    videoCommand.append(frameRateText);
                    videoCommand.append(" -f ");
                    videoCommand.append("concat ");
                    videoCommand.append("-safe ");
                    videoCommand.append("0 ");
                    videoCommand.append("-i ");
                    videoCommand.append(frameListFile.getAbsolutePath());
                    videoCommand.append(" -loop 1 -r ");
                    videoCommand.append(frameRateText);
                    videoCommand.append(" -i ");
                    videoCommand.append(FilePaths.themeFramePattern);
                    videoCommand.append(" -loop 1 -i ");
                    videoCommand.append(bitmapPngOverlayFile.getAbsolutePath());
                    // amovie loads audio.mp3 directly and repeats it (loop=0), and asetpts
                    // rebuilds its timestamps from the sample count. The theme frames are scaled
                    // to the video size and laid over the photo frames, and the overlay PNG goes
                    // on top; [v] and [a] are the mapped outputs.
                    videoCommand.append(" -filter_complex amovie=" + ProgressActivity.this.audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[1:v]scale=" + MyApplication.videoWidth + ":" + MyApplication.videoHeight + "[ovr];[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0[v]");
                    videoCommand.append(" -strict ");
                    videoCommand.append("experimental ");
                    videoCommand.append("-map [v] -map [a] -c:v copy -c:a aac");
                    // The looping image inputs and the repeating audio have no end of their own,
                    // so -t is what stops the output at the video length.
                    videoCommand.append(" -t ");
                    videoCommand.append(ProgressActivity.this.duration);
                    videoCommand.append(" -c:v ");
                    videoCommand.append("libx264 ");
                    videoCommand.append("-preset ");
                    videoCommand.append("ultrafast ");
                    videoCommand.append("-pix_fmt ");
                    videoCommand.append("yuv420p ");
                    videoCommand.append(ProgressActivity.this.outputFile);
                    new Thread(new Runnable() {
                        public final void run() {
                            // The callback is registered before execute so that it receives
                            // statistics for this run. stats.getTime() is the encoded time in
                            // milliseconds.
                            Config.enableStatisticsCallback(stats -> {
                                int durationMs = (int) (ProgressActivity.this.duration * 1000.0f);
                                // The time is compared against the duration in milliseconds to give
                                // a percentage. For example, 15000 out of 30000 gives 50. Values
                                // of 100 or more are not shown.
                                final int progressPercentage = (stats.getTime() * 100) / durationMs;
                                if (progressPercentage < 100) {
                                    ProgressActivity.currentActivity.runOnUiThread(new Runnable() {
                                        public final void run() {
                                            ProgressActivity.progressText.setText("Exporting Video (" + progressPercentage + "%)");
                                        }
                                    });
                                }
                            });
                            int lastRC = FFmpeg.execute(videoCommand.toString());
                            Log.e("mobile-ffmpeg", "startExport lastReturnCode ==> " + lastRC);
                            // On success, in order, the code clears the flag, updates the prefs,
                            // opens the preview with the file path, closes this screen, deletes
                            // the overlay PNG, asks the media scanner to index the file and resets
                            // the app's selection state.
                            if (lastRC == 0) {
                                MyApplication.isProcessing = false;
                                AppPrefs.onVideoSaved();
                                Intent intent = new Intent(ProgressActivity.this.getApplicationContext(), PreviewVideoActivity.class);
                                intent.putExtra("filepath", ProgressActivity.this.outputFile.getAbsolutePath());
                                intent.putExtra("backpressed", false);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the
                                // application context from a background thread.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ProgressActivity.this.startActivity(intent);
                                ProgressActivity.finishProgress();
                                if (bitmapPngOverlayFile.exists()) {
                                    bitmapPngOverlayFile.delete();
                                }
                                try {
                                    // The scan broadcast makes the new MP4 visible to gallery
                                    // apps. Any failure is only printed.
                                    ProgressActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ProgressActivity.this.outputFile.getAbsolutePath()))));
                                } catch (Exception ew) {
                                    ew.printStackTrace();
                                }
                                ProgressActivity.this.app.resetState();
                                Log.e("onFinish: ", "onFinish");
                            } else if (lastRC == 255) {
                                // Code 255 means the run was cancelled. Like a failure, it clears
                                // the flag so that the back key works again.
                                MyApplication.isProcessing = false;
                                Log.e("mobile-ffmpeg", "Command execution cancelled by user.");
                            } else {
                                MyApplication.isProcessing = false;
                                Log.e("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", lastRC));
                            }
                        }
                    }).start();
                } else if (lastRC == 255) {
                    // The exporting flag is cleared when the audio stage fails, as it is when the
                    // video stage fails.
                    MyApplication.isProcessing = false;
                    Log.e(ProgressActivity.this.tag, "Command execution cancelled by user.");
                } else {
                    MyApplication.isProcessing = false;
                    Log.e(ProgressActivity.this.tag, String.format("Command execution failed with rc=%d and the output below.", lastRC));
                }
            }
        }).start();
    }

    /**
     * Back is ignored while exporting so that the export cannot be left partway through; after a
     * failed or cancelled export it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!MyApplication.isProcessing) {
            super.onBackPressed();
        }
    }
}
