/*
 * Queries the device's music through a MediaStore cursor loader, keeps the .mp3 paths, mixes in ad
 * placeholder rows and shows the result in a vertical RecyclerView. onCreateView sets the context
 * and listener, then starts the loader. onLoadFinished builds the row list, publishes that same
 * list object as MyApplication.audioItems and attaches a new adapter. A tap on a song row reports
 * its path and adapter position to the AudioSelectListener, and the host later walks the shared
 * list with that position for next and previous.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint("ValidFragment")
public final class AudioListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set from getActivity() in onCreateView before initLoader runs, because onCreateLoader builds
     * its CursorLoader with it.
     */
    private Context context;
    private AudioSelectListener listener;
    private RecyclerView recyclerView;
    /**
     * Replaced on every load; once a load finishes it holds songs and ad rows and is the same
     * object as the adapter's items and MyApplication.audioItems.
     */
    private ArrayList<AudioItem> audioItems = new ArrayList<>();

    public interface AudioSelectListener {
        void onAudioSelected(String path, int position);
    }

    /**
     * One view type serves both kinds of row: each bind shows either the song row or the ad area
     * by toggling visibility.
     */
    public final class AudioListAdapter extends RecyclerView.Adapter {
        private ArrayList<AudioItem> items;

        final class AudioViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowLayout;
            ImageView musicIcon;
            RelativeLayout playPauseLayout;
            TextView nameView;
            TextView durationView;
            LinearLayout adLayout;
            TextView adSpaceView;

            AudioViewHolder(View view) {
                super(view);
                this.rowLayout = view.findViewById(R.id.relRow);
                this.musicIcon = view.findViewById(R.id.iv_music);
                this.playPauseLayout = view.findViewById(R.id.playpauese);
                this.nameView = view.findViewById(R.id.tv_musicname);
                this.durationView = view.findViewById(R.id.tv_musicduaration);
                this.adLayout = view.findViewById(R.id.llAd);
                this.adSpaceView = view.findViewById(R.id.txtSpaceForAd);
            }
        }

        AudioListAdapter(ArrayList<AudioItem> items) {
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false));

        }

        int selectedPosition = 0;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            AudioViewHolder audioHolder = (AudioViewHolder) holder;
            // Views are recycled, so both branches set the visibility of every part; otherwise a
            // song row could keep an ad's layout or the reverse.
            if (this.items.get(position).type.equalsIgnoreCase("ad")) {
                audioHolder.adLayout.setVisibility(View.GONE);
                audioHolder.rowLayout.setVisibility(View.GONE);
                audioHolder.adSpaceView.setVisibility(View.VISIBLE);
                // The native ad container is shown only when AdManager already holds a native ad;
                // otherwise only the spacer is visible.
                if (AdManager.getNativeAd() == null) {
                    audioHolder.adLayout.setVisibility(View.GONE);
                } else {
                    AdManager.loadNativeAd(AudioListFragment.this.getActivity(), audioHolder.adLayout, false);
                    audioHolder.adLayout.setVisibility(View.VISIBLE);
                }

            } else {
                audioHolder.adSpaceView.setVisibility(View.GONE);
                audioHolder.adLayout.setVisibility(View.GONE);
                audioHolder.rowLayout.setVisibility(View.VISIBLE);
                // Only the last path segment is shown, for example "song.mp3" for
                // "/storage/Music/song.mp3".
                File audioFile = new File(this.items.get(position).path);
                audioHolder.nameView.setText(audioFile.getName());
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this.items.get(position).path);
                    // The duration is in milliseconds. A missing or non-numeric value throws,
                    // which is caught and leaves the previous text in the recycled view.
                    String duration = formatDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    audioHolder.durationView.setText("( " + duration + " )");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The listener is set on every row, but an ad row keeps rowLayout GONE, so only song
            // rows can be tapped. The position is the one captured at bind time.
            audioHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioListAdapter.this.selectItem(position, view);
                }
            });
        }

        /**
         * The listener must be set by this point, either through the constructor or from the host
         * in onCreateView. notifyDataSetChanged rebinds every row.
         */
        private void selectItem(int position, View view) {
            this.selectedPosition = position;
            // The position passed is the adapter position, ad rows included, which matches the
            // indexes of MyApplication.audioItems.
            AudioListFragment.this.listener.onAudioSelected(new File(this.items.get(position).path).getAbsolutePath(), position);
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Song rows carry type "audio" and their MediaStore path. Ad rows carry type "ad" with empty
     * strings, and the host relies on that empty path to step over them.
     */
    public final class AudioItem {
        String path;
        String duration;
        String type;

        AudioItem(String filePath, String trackDuration, String audioType) {
            this.path = filePath;
            this.duration = trackDuration;
            this.type = audioType;
        }
    }

    public AudioListFragment() {
    }

    /**
     * The listener passed here is lost when the system rebuilds the fragment through the
     * no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    AudioListFragment(AudioSelectListener selectListener) {
        this.listener = selectListener;
    }

    // Formats milliseconds as mm:ss or h:mm:ss; values outside (0, 24h) give "00:00"
    static String formatDuration(int millSeconds) {
        if (millSeconds > 0 && millSeconds < 86400000) {
            int totalSeconds = millSeconds / 1000;
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60 % 60;
            int hours = totalSeconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
            return (hours > 0
                    ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    : formatter.format("%02d:%02d", minutes, seconds)).toString();
        }
        return "00:00";
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Selects rows whose is_music flag is non-zero, with every column, sorted by date_added
        // ascending (oldest first).
        return new CursorLoader(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, "date_added");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selectaudio, container, false);
        this.context = getActivity();
        // A fragment the system recreates (rotation, restore) has no listener: the host is it.
        if (this.listener == null) {
            this.listener = (AudioSelectListener) this.context;
        }
        this.recyclerView = rootView.findViewById(R.id.gridview);

        // Loader id 15. If a loader with that id already exists, initLoader reuses it and sends
        // its cursor to onLoadFinished again.
        LoaderManager.getInstance(this).initLoader(15, null, this);

        return rootView;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A fresh list on each delivery, so a reload does not add to the previous rows.
        this.audioItems = new ArrayList<>();
        try {
            // On an empty cursor moveToFirst fails, but the do-body still runs once. Its read
            // fails inside the inner catch, so the list ends up holding only one ad row.
            cursor.moveToFirst();
            do {
                try {
                    // The suffix test is case-sensitive: only ".mp3" and ".MP3" pass, so a name
                    // such as "x.Mp3" is skipped.
                    if (cursor.getString(cursor.getColumnIndex("_data")).endsWith(".mp3") || cursor.getString(cursor.getColumnIndex("_data")).endsWith(".MP3")) {
                        AudioItem newItem = new AudioItem(cursor.getString(cursor.getColumnIndex("_data")), cursor.getString(cursor.getColumnIndex("duration")), "audio");
                        // Any path containing "temp.mp3" is left out of the list.
                        if (!newItem.path.contains("temp.mp3")) {
                            this.audioItems.add(newItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            Log.e("dsahdjksahdnja", " --- " + this.audioItems.size());
            // Interleave an ad placeholder at every adInterval-th row
            ArrayList<AudioItem> fileItems = new ArrayList<>();
            // One ad row per adInterval songs. With 10 songs and an interval of 3, the list has 13
            // rows, and rows 4, 8 and 12 (counting from 1) are ads.
            int newCount = this.audioItems.size() + (this.audioItems.size() / MyApplication.adInterval);
            Log.e("Dsadsadjsahda", " total -> " + newCount);
            // With adInterval songs or fewer, no ads are interleaved, and a single ad row is
            // appended after the songs.
            if (this.audioItems.size() > MyApplication.adInterval) {
                int count = 1;
                for (int i = 1; i <= newCount; i++) {
                    if (count % (MyApplication.adInterval + 1) == 0) {
                        fileItems.add(new AudioItem("", "", "ad"));
                    } else {
                        // Songs are taken from the front of the list, so they keep the date_added
                        // order around the ads.
                        fileItems.add(this.audioItems.get(0));
                        this.audioItems.remove(0);
                    }
                    count++;
                }
            } else {
                fileItems.addAll(this.audioItems);
                fileItems.add(new AudioItem("", "", "ad"));
            }
            this.audioItems.clear();
            this.audioItems.addAll(fileItems);
            // The list previously shared through MyApplication is emptied before
            // MyApplication.audioItems is pointed at the new one.
            MyApplication.audioItems.clear();
            MyApplication.audioItems = this.audioItems;
            // A new layout manager and adapter are set on every delivery, so a reload replaces the
            // whole list view.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            this.recyclerView.setAdapter(new AudioListAdapter(this.audioItems));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }
}
