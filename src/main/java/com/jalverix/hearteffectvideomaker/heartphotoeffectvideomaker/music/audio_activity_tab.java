/*
 * Hosts a three-page music picker (online music, the device song list, a folder browser) and plays
 * whatever those pages report through their listener callbacks. Playback goes through the
 * AudioWife singleton, which is bound to the bottom controls on each new track. Next and previous
 * walk MyApplication.audioItems from selectedIndex and step over ad rows. "Add music" sends the
 * chosen path to the crop activity with request code 4444, and this activity finishes with result
 * true only when that activity returns true; back, cancel and the toolbar button return result
 * false.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;
import nl.changer.audiowife.AudioWife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

public class audio_activity_tab extends AppCompatActivity implements WaveformView.WaveformListener, FileSelectAudioFragment.FileSelectListener, AudioListFragment.AudioSelectListener, OnlineMusicFragment.MusicSelectListener {
    private Context context;
    /**
     * Static, so it is shared by all instances of this activity. playAudio writes the current file
     * name into it.
     */
    public static TextView songTitleView;
    /**
     * Hidden at start and on every page change; shown once a track is picked from the device list
     * or the online page.
     */
    public LinearLayout controlsLayout;
    /**
     * The last path picked on any page. startCrop needs it to be non-null and sends it to the crop
     * activity.
     */
    private String selectedPath;
    private ImageView nextButton;
    private ImageView prevButton;
    private AudioListFragment audioListFragment;
    private FileSelectAudioFragment folderFragment;
    private OnlineMusicFragment onlineFragment;
    WaveformView waveformView;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView leftPointerView;
    private TextView rightPointerView;
    private ViewPager viewPager;
    /**
     * Starts at -1. onAudioSelected sets it to 0, and playNext and playPrevious only start
     * playback when it is 0.
     */
    private int playMode = -1;
    private String previousPath;
    private String nextPath;
    /**
     * Index into MyApplication.audioItems, which includes the ad placeholder rows; it stays -1
     * until a song is picked from the device list.
     */
    private int selectedIndex = -1;

    class NextClickListener implements View.OnClickListener {
        NextClickListener() {
        }

        @Override
        public void onClick(View view) {
            audio_activity_tab.this.playNext(view);
        }
    }

    class PreviousClickListener implements View.OnClickListener {
        PreviousClickListener() {
        }

        @Override
        public void onClick(View view) {
            audio_activity_tab.this.playPrevious(view);
        }
    }

    @Override
    public final void onWaveformScroll(float x) {
    }

    @Override
    public final void onFileSelected(String filePath) {
        // Plays the folder page's pick directly. It leaves selectedIndex and the controls'
        // visibility unchanged.
        selectedPath = filePath;
        playAudio(selectedPath);
    }

    @Override
    public final void onAudioSelected(String audioPath, int position) {
        selectedPath = audioPath;
        // The position is the adapter position, ad rows included, so it indexes
        // MyApplication.audioItems directly.
        selectedIndex = position;
        // Next and previous are shown only for device-list picks, because only they walk
        // MyApplication.audioItems.
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        playMode = 0;

        playAudio(selectedPath);
    }

    @Override
    public final void onWaveformZoom(float direction) {
    }

    @Override
    public final void onMusicSelected(String path, int mode) {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        // Online picks have no place in the device list, so next and previous are hidden.
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        selectedPath = path;

        // Only mode 0 starts playback. Any other mode just records the path, which is enough for
        // "add music".
        if (mode == 0) {
            playAudio(selectedPath);
        }
    }

    @Override
    public final void onWaveformTouch(float touchX) {
    }

    @Override
    public final void onWaveformLoaded() {
    }

    @Override
    public final void onWaveformRelease() {
    }

    /**
     * Does nothing when MyApplication.interstitialAd is null. Otherwise it sets a new listener and
     * requests an ad each time it is called.
     */
    public final void loadInterstitialAd() {
        if (MyApplication.interstitialAd != null) {

            MyApplication.interstitialAd.setAdListener(
                    new AdListener() {
                        @Override
                        public final void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public final void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public final void onAdOpened() {
                        }

                        @Override
                        public final void onAdClosed() {
                            // Load the next interstitial once this one is dismissed
                            audio_activity_tab.this.loadInterstitialAd();
                        }

                        @Override
                        public final void onAdLeftApplication() {
                        }

                        @Override
                        public final void onAdClicked() {
                        }
                    });

            MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the crop activity to return an intent with a boolean "result" extra. Only
        // request 4444 with result true is passed back to the caller, which then finishes this
        // activity; any other outcome keeps the picker open.
        if (resultCode == RESULT_OK) {
            Log.e("ASdsajdksaj", " =-- " + requestCode);
            if (requestCode == 4444) {
                if (data.getBooleanExtra("result", false)) {
                    Intent conversionResult = new Intent();
                    conversionResult.putExtra("result", true);
                    setResult(RESULT_OK, conversionResult);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // On the folder page (index 2), back is passed to the folder fragment's navigateUp instead
        // of leaving.
        if (viewPager.getCurrentItem() == 2) {
            if (folderFragment != null) {
                folderFragment.navigateUp();
            }
        } else {
            // The player is paused and released before finishing. The caller gets RESULT_OK with
            // result false, so it tells a cancel apart by the extra, not by the result code.
            AudioWife.getInstance().pause();
            AudioWife.getInstance().release();
            Intent backIntent = new Intent();
            backIntent.putExtra("result", false);
            setResult(RESULT_OK, backIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        loadInterstitialAd();
        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));


        context = this;
        // The device list's ad rows show a native ad only once AdManager.getNativeAd() returns
        // non-null.
        AdManager.loadNativeAd(this, null, true);
        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audio_activity_tab.this.cancel(v);
            }
        });


        TextView textView = findViewById(R.id.tv_title);
        textView.setText("Music List");

        progressBar = findViewById(R.id.progress_bar1);
        seekBar = findViewById(R.id.seekbar_music);

        pauseButton = findViewById(R.id.iv_music_pause);
        playButton = findViewById(R.id.iv_play);


        TextView addMusicView = findViewById(R.id.card_add_music);
        viewPager = findViewById(R.id.viewPager);
        leftPointerView = findViewById(R.id.left_pointer_music);
        rightPointerView = findViewById(R.id.right_pointer_music);


        songTitleView = findViewById(R.id.txtName);
        controlsLayout = findViewById(R.id.botoomm);
        controlsLayout.setVisibility(View.GONE);


        nextButton = findViewById(R.id.iv_next);

        prevButton = findViewById(R.id.iv_prev);


        this.nextButton.setOnClickListener(new NextClickListener());
        this.prevButton.setOnClickListener(new PreviousClickListener());


        // The controls stay hidden until a track is picked.
        this.controlsLayout.setVisibility(View.GONE);
        final TextView onlineTab = findViewById(R.id.llOnline);
        final TextView explorerTab = findViewById(R.id.llFileExp);
        final TextView folderTab = findViewById(R.id.llFileFolder);


        // Each tab moves the pager and recolors all three tabs. The page change listener below
        // repeats the coloring for swipes.
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_activity_tab.this.showOnlineTab(onlineTab, explorerTab, folderTab, view);
            }
        });
        explorerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_activity_tab.this.showExplorerTab(explorerTab, folderTab, onlineTab, view);
            }
        });
        folderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_activity_tab.this.showFolderTab(folderTab, explorerTab, onlineTab, view);
            }
        });
        // This runs before an adapter is attached, so it has no effect.
        viewPager.setCurrentItem(1);

        // Creating the adapter also creates the three page fragments and sets audioListFragment,
        // folderFragment and onlineFragment.
        AudioPagerAdapter adapter = new AudioPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The pager opens on the device list; this must follow setAdapter to take effect.
        viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Any page change hides the playback controls; playback itself is not stopped
                // here.
                controlsLayout.setVisibility(View.GONE);

                // Pages 0, 1 and 2 map to the online, device list and folder tabs, as in getItem.
                if (position == 0) {
                    onlineTab.setTextColor(getResources().getColor(R.color.white));
                    onlineTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    explorerTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    explorerTab.setBackgroundColor(getResources().getColor(R.color.white));
                    folderTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    folderTab.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (position == 1) {
                    explorerTab.setTextColor(getResources().getColor(R.color.white));
                    explorerTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    folderTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    folderTab.setBackgroundColor(getResources().getColor(R.color.white));
                    onlineTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    onlineTab.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    folderTab.setTextColor(getResources().getColor(R.color.white));
                    folderTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    explorerTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    explorerTab.setBackgroundColor(getResources().getColor(R.color.white));
                    onlineTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    onlineTab.setBackgroundColor(getResources().getColor(R.color.white));
                }

            }
        });


        addMusicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_activity_tab.this.startCrop(view);
            }
        });
    }


    @Override
    public void onDestroy() {
        AudioWife.getInstance().pause();
        AudioWife.getInstance().release();
        super.onDestroy();
    }


    private void startCrop(View view) {
        // Example: "/storage/Music/a.mp3" gives the name "a.mp3". A path without "/" gives
        // lastIndexOf -1, so the whole string is used.
        if (this.selectedPath != null) {
            AudioWife.getInstance().pause();
            String filename = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            Log.e("DSsadsahdsaj", " === " + filename);
            Intent intent = new Intent(this, Crop_cutteraudio_activity.class);
            intent.putExtra("pos", selectedPath);
            intent.putExtra("name", filename);
            // Request code 4444 is the one onActivityResult checks.
            startActivityForResult(intent, 4444);
        } else {
            Toast.makeText(this.context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
        }
    }

    private void showFolderTab(TextView folderTab, TextView explorerTab, TextView onlineTab, View view) {
        controlsLayout.setVisibility(View.GONE);
        viewPager.setCurrentItem(2);
        folderTab.setTextColor(getResources().getColor(R.color.white));
        folderTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        explorerTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        explorerTab.setBackgroundColor(getResources().getColor(R.color.white));
        onlineTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        onlineTab.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void showExplorerTab(TextView explorerTab, TextView folderTab, TextView onlineTab, View view) {
        viewPager.setCurrentItem(1);
        controlsLayout.setVisibility(View.GONE);
        explorerTab.setTextColor(getResources().getColor(R.color.white));
        explorerTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        folderTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        folderTab.setBackgroundColor(getResources().getColor(R.color.white));
        onlineTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        onlineTab.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void showOnlineTab(TextView onlineTab, TextView explorerTab, TextView folderTab, View view) {
        viewPager.setCurrentItem(0);
        controlsLayout.setVisibility(View.GONE);
        onlineTab.setTextColor(getResources().getColor(R.color.white));
        onlineTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        explorerTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        explorerTab.setBackgroundColor(getResources().getColor(R.color.white));
        folderTab.setTextColor(getResources().getColor(R.color.colorPrimary));
        folderTab.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets selectedPath again, so every way of starting playback updates what "add music" will
     * send.
     */
    private void playAudio(String path) {
        selectedPath = path;
        String filename = path.substring(path.lastIndexOf("/") + 1);
        songTitleView.setText(filename);

        try {
            // The previous track is released in its own try block, so a failure there does not
            // stop the new track from starting.
            AudioWife.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The path is parsed as a Uri and the singleton is bound to the play, pause, seek bar
            // and both time labels before play is called.
            AudioWife.getInstance().init(this, Uri.parse(path))
                    .setPlayView(playButton)
                    .setPauseView(pauseButton)
                    .setSeekBar(seekBar)
                    .setRuntimeView(leftPointerView)
                    .setTotalTimeView(rightPointerView);
            AudioWife.getInstance().play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example with [s0, s1, s2, ad, s3] and selectedIndex 2: index 3 has an empty path, and 2 + 2
     * < 5, so selectedIndex becomes 3 and nextPath is s3. The final increment makes it 4, and s3
     * plays. At the last index nothing changes.
     */
    private void playNext(View view) {
        if (selectedIndex != MyApplication.audioItems.size() - 1) {
            nextPath = MyApplication.audioItems.get(this.selectedIndex + 1).path;
        } else {
            this.nextPath = "";
        }
        // An ad row between two songs has an empty path: step over it to the song after it.
        if (nextPath.equalsIgnoreCase("") && this.selectedIndex + 2 < MyApplication.audioItems.size()) {
            nextPath = MyApplication.audioItems.get(++this.selectedIndex + 1).path;
        }
        if (!nextPath.equalsIgnoreCase("")) {
            this.selectedIndex++;
            if (playMode == 0) {
                playAudio(nextPath);
            }
        }
    }

    /**
     * Example with [s0, s1, s2, ad, s3] and selectedIndex 4: index 3 is empty and 4 > 1, so
     * selectedIndex becomes 3 and previousPath is s2. The decrement then makes it 2, and s2 plays.
     */
    private void playPrevious(View view) {
        // At index 0 there is no previous track. An ad row before the current one also yields an
        // empty path, and is stepped over to the song before it.
        if (this.selectedIndex == 0) {
            previousPath = "";
        } else {
            previousPath = MyApplication.audioItems.get(this.selectedIndex - 1).path;
        }
        if (previousPath.equalsIgnoreCase("") && this.selectedIndex > 1) {
            previousPath = MyApplication.audioItems.get(--this.selectedIndex - 1).path;
        }
        if (!previousPath.equalsIgnoreCase("")) {
            this.selectedIndex--;
            if (playMode == 0) {
                playAudio(previousPath);
            }
        }
    }

    /**
     * Returns the same result false as back, but without pausing or releasing the player here;
     * onDestroy does that.
     */
    private void cancel(View view) {
        Intent cancelIntent = new Intent();
        cancelIntent.putExtra("result", false);
        setResult(RESULT_OK, cancelIntent);
        finish();
    }

    /**
     * Creates all three fragments once, in the constructor, so getItem always returns the same
     * instances. After a rotation or process restore the fragment manager brings back its own
     * fragments without asking getItem, so instantiateItem points folderFragment at the one shown.
     */
    public final class AudioPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Matches the three tabs; getItem handles positions 0 to 2.
         */
        int pageCount = 3;

        AudioPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            audioListFragment = new AudioListFragment(audio_activity_tab.this);
            folderFragment = new FileSelectAudioFragment(audio_activity_tab.this);
            onlineFragment = new OnlineMusicFragment(audio_activity_tab.this);
        }

        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // Only folderFragment is rebound, because onBackPressed calls it directly and must
            // reach the fragment that is actually shown.
            if (position == 2) {
                folderFragment = (FileSelectAudioFragment) page;
            }
            progressBar.setVisibility(View.GONE);
            return page;
        }

        @Override
        public final Fragment getItem(int position) {

            // The progress bar is hidden as soon as the pager asks for any page.
            progressBar.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    return onlineFragment;
                case 1:
                    return audioListFragment;
                case 2:
                    return folderFragment;
                default:
                     return null;
            }

        }
    }
}
