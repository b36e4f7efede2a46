/*
 * Lets the user browse device storage from /storage/emulated/0/ and pick a .mp3 or .wav file, and
 * also groups MediaStore music rows by their folder. onCreateView builds the lists, shows the
 * storage root through showDirectory and starts loader 2. showDirectory refills fileItems,
 * rebuilds the crumb list pathItems and installs fresh adapters on both RecyclerViews. Tapping a
 * folder row or a crumb sets currentPath and calls showDirectory again, and tapping a file hands
 * its path to the FileSelectListener. navigateUp walks currentPath back toward the root, and once
 * there it finishes the host activity with a false result, while onLoadFinished fills the static
 * folders list (loader 2) or audioTracks (loaders 1 and 3) from cursor rows.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import data.AudioTrack;
import data.MediaRecord;
import data.ShareItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@SuppressLint("ValidFragment")
public final class FileSelectAudioFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so one list is shared by every instance of the fragment; loader 2 swaps in a new
     * list on each load rather than appending to it.
     */
    public static ArrayList<AudioTrack> folders = new ArrayList<>();
    /**
     * Filled by loaders 1 and 3 with one entry per cursor row whose duration parses as a number.
     */
    private ArrayList<ShareItem> audioTracks;
    /**
     * Receives the path of a tapped file; set by the one-argument constructor or taken from the
     * host activity in onCreateView.
     */
    private FileSelectListener listener;
    private Context context;
    /**
     * Rows of the folder on screen. The same list object is handed to each FileListAdapter, so
     * showDirectory clears and refills it in place.
     */
    private ArrayList<MediaRecord> fileItems;
    private RecyclerView fileList;
    private RecyclerView pathList;
    /**
     * Path of the folder on screen exactly as passed to showDirectory, so it may keep a trailing
     * slash or a doubled slash; navigateUp cuts it at its last slash.
     */
    private String currentPath;
    private ArrayList<String> paths;
    /**
     * Breadcrumb entries, cleared and rebuilt from the path on each showDirectory call.
     */
    private ArrayList<FileEntry> pathItems;
    private TextView emptyView;
    /**
     * Scratch flag for loader 2's per-row folder search, kept as a field between rows.
     */
    private boolean folderFound;

    /**
     * Needed by the system to recreate the fragment.
     */
    public FileSelectAudioFragment() {
    }

    @SuppressLint("ValidFragment")
    public FileSelectAudioFragment(final FileSelectListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * Orders rows by title ignoring case, so "b.mp3" sorts after "A.mp3".
     */
    private static int compareByName(final MediaRecord object1, final MediaRecord object2) {
        return object1.title.compareToIgnoreCase(object2.title);
    }

    /**
     * Builds a row for one File, or returns null for a regular file whose extension is not
     * supported. Anything that is not a regular file, including a directory or a missing path,
     * gets a row.
     */
    private static MediaRecord createFileItem(final File entry) {
        Date time = null;
        // The date is formatted at day precision and parsed back, so time holds midnight of the
        // modified day in the default time zone; if parsing fails, time stays null.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        final String name = entry.getName();
        final String path = entry.getPath();
        final String dateText = simpleDateFormat.format(entry.lastModified());
        try {
            time = simpleDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final boolean isFile = entry.isFile();
        final boolean isDirectory = entry.isDirectory();
        final boolean hidden = entry.isHidden();
        File[] listFiles;
        long size = 0;
        // A directory's size is the sum of its direct child files only, with subfolders adding
        // nothing. If listFiles returns null, reading its length throws, the exception is caught
        // and size stays 0.
        try {
            if (entry.isDirectory()) {
                listFiles = entry.listFiles();
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    final File file = listFiles[i];
                    if (file.isFile()) {
                        size += file.length();
                    } else {
                        size += 0;
                    }
                }
            } else if (entry.isFile()) {
                size += entry.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFile) {
            String extension;
            try {
                // The extension is everything from the last dot, so "/music/song.mp3" gives
                // ".mp3". With no dot, substring(-1) throws and the whole path is used, which
                // matches nothing.
                extension = path.substring(path.lastIndexOf("."));
            } catch (Exception ex) {
                extension = path;
            }
            int extensionIndex = -1;
            matchExtension:
            {
                // The hash codes only pick a case, and equals confirms the text. A match leaves
                // the labeled block with 1 for .wav or 0 for .mp3; any other value falls through
                // to -1. The test is case-sensitive, so ".MP3" is rejected.
                switch (extension.hashCode()) {
                    default:
                        break;
                    case 1487870:
                        if (extension.equals(".wav")) {
                            extensionIndex = 1;
                            break matchExtension;
                        }
                        break;
                    case 1478658:
                        if (extension.equals(".mp3")) {
                            extensionIndex = 0;
                            break matchExtension;
                        }
                        break;
                }
                extensionIndex = -1;
            }
            // Only .mp3 and .wav files are listed
            boolean supported = true;
            switch (extensionIndex) {
                default:
                    supported = false;
                    break;
                case 0:
                case 1:
                    break;
            }
            if (supported) {
                return new MediaRecord(name, path, dateText, isFile, isDirectory, size, time, hidden);
            }
        } else {
            return new MediaRecord(name, path, dateText, isFile, isDirectory, size, time, hidden);
        }
        return null;
    }

    /**
     * Returns rows for a folder's non-hidden entries, or a one-row list for a supported file path.
     * Each entry goes through createFileItem twice, once for the null test and once for the stored
     * row. If the path can't be listed, listFiles returns null, the exception is caught and the
     * list comes back empty.
     */
    private static ArrayList<MediaRecord> loadItems(final String path) {
        ArrayList<MediaRecord> list = new ArrayList<MediaRecord>();
        try {
            final File file = new File(path);
            if (file.isFile()) {
                if (createFileItem(file) != null) {
                    list.add(createFileItem(file));
                }
            } else {
                final File[] listFiles = file.listFiles();
                for (int i = 0; i < listFiles.length; ++i) {
                    if (!listFiles[i].isHidden() && createFileItem(listFiles[i]) != null) {
                        list.add(createFileItem(listFiles[i]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads and sorts the rows, toggles the empty message, then rebuilds the crumbs, setting new
     * adapters each time. Any exception after fileItems is refilled is caught and ignored, which
     * can leave the crumb row showing the previous folder.
     */
    private void showDirectory(final String path) {
        fileItems.clear();
        fileItems.addAll(loadItems(path));
        Collections.sort(fileItems, (x, y) -> compareByName(x, y));
        try {
            if (fileItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            fileList.setLayoutManager(new LinearLayoutManager(context));
            fileList.setAdapter(new FileListAdapter(context, fileItems));

            // The result of replace is discarded, so path is unchanged here.
            path.replace("/storage/emulated/0", "root");
            final File file = new File(path);
            // getAbsolutePath drops a trailing slash, so "/storage/emulated/0/" becomes "root" and
            // "/storage/emulated/0/Music" becomes "root/Music".
            final String shownPath = file.getAbsolutePath().replace("/storage/emulated/0", "root");
            final String[] parts = shownPath.split("/");
            pathItems.clear();
            String crumbPath = "";
            // At the root, one crumb labeled root points at the absolute storage path and the
            // split parts are not used.
            if (shownPath.equalsIgnoreCase("root")) {
                pathItems.add(new FileEntry("root", file.getAbsolutePath()));
            } else {
                for (int i = 0; i < parts.length; ++i) {
                    // Splitting "root/Music" gives "root" and "Music"; empty parts from doubled or
                    // leading slashes are skipped.
                    if (!parts[i].equalsIgnoreCase("")) {
                        // crumbPath has a leading slash, such as "/root" or "/root/Music". So the
                        // equalsIgnoreCase("root") test below never matches, and the root crumb is
                        // added too.
                        crumbPath = crumbPath + "/" + parts[i];
                        if (!crumbPath.equalsIgnoreCase("root")) {
                            // Each crumb maps its first "root" to the storage prefix. With that
                            // trailing slash, "/root/Music" becomes "//storage/emulated/0//Music",
                            // and navigateUp checks for the double-slash root form for this
                            // reason.
                            pathItems.add(new FileEntry(parts[i], crumbPath.replaceFirst("root", "/storage/emulated/0/")));
                            Log.e("name", "" + parts[i]);
                            Log.e("path", "" + crumbPath.replaceFirst("root", "/storage/emulated/0/"));
                        }
                    }
                }
            }
            Log.d("===>>>>>", "" + pathItems);
            // The breadcrumb row is laid out horizontally.
            pathList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pathList.setAdapter(new PathAdapter(context, pathItems));
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Loader 1 reads six columns for every audio row; loader 2 reads only the path and date
        // added for rows flagged as music. onCreateView starts only loader 2.
        if (id == 1) {
            final String[] projection = new String[6];
            projection[0] = "_id";
            projection[1] = "artist";
            projection[2] = "title";
            projection[3] = "_data";
            projection[4] = "_display_name";
            projection[5] = "duration";
            return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        }
        if (id == 2) {
            final String[] projection2 = new String[2];
            projection2[0] = "_data";
            projection2[1] = "date_added";
            return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection2, "is_music != 0", null, null);
        }
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"), null, "_data like ? ", new String[]{"%" + ((Bundle) null).getString("folderpath") + "%"}, null);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        final View rootView = layoutInflater.inflate(R.layout.fragment_fileselectaudio, viewGroup, false);
        context = getActivity();
        // A fragment the system recreates (rotation, restore) has no listener: the host is it.
        if (listener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // FileSelectListener.
            listener = (FileSelectListener) context;
        }
        fileItems = new ArrayList<>();
        paths = new ArrayList<>();
        pathItems = new ArrayList<>();
        fileList = rootView.findViewById(R.id.mlist);
        pathList = rootView.findViewById(R.id.ll_listview_top);
        emptyView = rootView.findViewById(R.id.tv_no_data);
        emptyView.setVisibility(View.GONE);
        // The start path keeps its trailing slash; navigateUp relies on File dropping it, giving
        // "/storage/emulated/0", to detect the root.
        showDirectory(currentPath = "/storage/emulated/0/");
        // Loader id 2 selects the music query in onCreateLoader, and its rows arrive in
        // onLoadFinished case 2.
        LoaderManager.getInstance(getActivity()).initLoader(2, null, this);
        return rootView;
    }

    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case 1: {
                // An empty result returns before audioTracks is replaced, so the previous list
                // stays.
                if (cursor.getCount() <= 0) {
                    return;
                }
                audioTracks = new ArrayList<>();
                try {
                    if (cursor != null) {
                        final int columnIndex = cursor.getColumnIndex("_data");
                        // With moveToFirst before a do-while, the first row is read before
                        // moveToNext is tested; the cursor is closed after the loop.
                        cursor.moveToFirst();
                        do {
                            try {
                                final String path = cursor.getString(columnIndex);
                                String duration = "";
                                String displayName = "";
                                try {
                                    duration = cursor.getString(cursor.getColumnIndex("duration"));
                                    displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final ShareItem shareItem = new ShareItem();
                                // Duration is parsed into durationMs. A null or non-numeric
                                // duration throws and skips only that row.
                                shareItem.durationMs = Long.parseLong(duration);
                                shareItem.path = path;
                                shareItem.displayName = displayName;
                                audioTracks.add(shareItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    System.gc();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 2: {
                // Rows are grouped by parent directory. The first file seen in a folder creates
                // its entry, and later files add one to fileCount through a linear search, so
                // time grows with rows times folders.
                folderFound = false;
                folders = new ArrayList<>();
                try {
                    // With zero rows the body still runs once: reading the path throws, the row
                    // handler catches it, and folders stays empty.
                    cursor.moveToFirst();
                    int folderIndex = 0;
                    do {
                        try {
                            // The grouping key is the parent's absolute path, so
                            // "/storage/emulated/0/Music/a.mp3" groups under
                            // "/storage/emulated/0/Music".
                            final File parentFile = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).getParentFile();
                            for (int i = 0; i < folders.size(); ++i) {
                                if (folders.get(i).folderPath.equals(parentFile.getAbsolutePath())) {
                                    folderFound = true;
                                    folderIndex = i;
                                    break;
                                }
                                // Reset on every non-matching folder so a match from the previous
                                // row can't carry over; while folders is empty, the false set
                                // before the loop stands.
                                folderFound = false;
                            }
                            if (folderFound) {
                                folders.get(folderIndex).fileCount = folders.get(folderIndex).fileCount + 1;
                            } else {
                                Log.e("sHJjhj", "onLoadFinished => " + parentFile.getAbsolutePath());
                                // A new folder entry stores the folder path, its name, the first
                                // file seen there and the folder's modified time as a string.
                                final AudioTrack audioTrack = new AudioTrack(parentFile.getAbsolutePath(), parentFile.getName(), cursor.getString(cursor.getColumnIndexOrThrow("_data")), String.valueOf(parentFile.lastModified()));
                                folders.add(audioTrack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refreshes the file list only if onCreateView has already installed an adapter.
                if (fileList != null && fileList.getAdapter() != null) {
                    fileList.getAdapter().notifyDataSetChanged();
                    return;
                }
                break;
            }
            case 3: {
                // Unlike loader 1, audioTracks is replaced even when the result is empty.
                audioTracks = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    try {
                        if (cursor != null) {
                            final int columnIndex = cursor.getColumnIndex("_data");
                            cursor.moveToFirst();
                            do {
                                try {
                                    final String path = cursor.getString(columnIndex);
                                    String duration = "";
                                    String displayName = "";
                                    try {
                                        duration = cursor.getString(cursor.getColumnIndex("duration"));
                                        displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final ShareItem shareItem = new ShareItem();
                                    shareItem.durationMs = Long.parseLong(duration);
                                    shareItem.path = path;
                                    shareItem.displayName = displayName;
                                    audioTracks.add(shareItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int j = 0; j < audioTracks.size(); ++j) {
                        Log.e("SAdsajdlksajdk", " --- " + audioTracks.get(j).path);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Steps currentPath up one segment by cutting at its last slash. From
     * "/storage/emulated/0/Music" it shows "/storage/emulated/0". A second call sees that path as
     * the root and instead finishes the host activity with RESULT_OK and a result extra of false,
     * as it also does with no current path or a failed cut.
     */
    public final void navigateUp() {
        if (currentPath != null) {
            final int lastIndex = currentPath.lastIndexOf("/");
            try {
                final String parentPath = currentPath.substring(0, lastIndex);
                // The root test looks at the current path, not the parent, after File collapses
                // doubled and trailing slashes. So "/storage/emulated/0/" counts as root and
                // finishes without showing "/storage/emulated/0".
                if (!new File(currentPath).getPath().equalsIgnoreCase("/storage/emulated/0")) {
                    fileItems.clear();
                    showDirectory(parentPath);
                    currentPath = parentPath;
                } else if (getActivity() != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                return;
            }
        }
        if (getActivity() != null) {
            final Intent intent = new Intent();
            intent.putExtra("result", false);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public final void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * Implemented by the host activity when no listener is passed to the constructor.
     */
    public interface FileSelectListener {
        void onFileSelected(String path);
    }

    /**
     * Adapter for the horizontal crumb row over the fragment's pathItems list; as an inner class,
     * its clicks can set currentPath and call showDirectory.
     */
    public final class PathAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList<FileEntry> items;

        public PathAdapter(final Context context, final ArrayList<FileEntry> items) {
            this.items = items;
            this.context = context;
        }

        /**
         * The crumb's folderPath holds the path to open.
         */
        private void onItemClick(final int position, final View view) {
            // A crumb path may hold doubled slashes, such as "//storage/emulated/0//Music". File
            // collapses them when listing, and navigateUp later cuts this string at its last
            // slash.
            currentPath = items.get(position).folderPath;
            showDirectory(currentPath);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new PathViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.top_adapter, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((PathViewHolder) holder).pathText.setText(items.get(position).label);
            ((PathViewHolder) holder).pathText.setOnClickListener(view -> onItemClick(position, view));
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class PathViewHolder extends RecyclerView.ViewHolder {
            TextView pathText;

            public PathViewHolder(final View view) {
                super(view);
                pathText = view.findViewById(R.id.tv_top);
            }
        }
    }

    /**
     * Adapter for the folder's rows over the fragment's fileItems list, which showDirectory
     * refills before setting a new adapter.
     */
    public final class FileListAdapter extends RecyclerView.Adapter {
        boolean selectable;
        Context context;
        private ArrayList<MediaRecord> files;

        public FileListAdapter(final Context context, final ArrayList<MediaRecord> files) {
            selectable = false;
            this.files = files;
            this.context = context;
        }

        /**
         * A directory is opened and appended to the crumbs; a file's path goes to the listener.
         */
        private void onItemClick(final MediaRecord mediaRecord, final int position, final View view) {
            if (mediaRecord.isDirectory) {
                final FileEntry fileEntry = new FileEntry(mediaRecord.title, mediaRecord.path);
                // showDirectory clears pathItems and rebuilds the crumbs from the path, so this
                // appended crumb is replaced right away.
                pathItems.add(fileEntry);
                currentPath = mediaRecord.path;
                showDirectory(currentPath);
            } else if (mediaRecord.isFile) {
                // Only regular files reach the listener; a row that is neither a file nor a
                // directory does nothing when tapped.
                listener.onFileSelected(mediaRecord.path);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dir_listview_content, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((FileViewHolder) holder).nameText.setText(files.get(position).title);
            final MediaRecord mediaRecord = files.get(position);
            // Glide errors are ignored, leaving whatever icon the recycled view showed last.
            try {
                if (mediaRecord.isDirectory) {
                    Glide.with(context).load(R.drawable.floder).into(((FileViewHolder) holder).iconView);
                } else if (mediaRecord.isFile) {
                    Glide.with(context).load(R.drawable.ic_sb_play_circle).into(((FileViewHolder) holder).iconView);
                }
            } catch (Exception e) {
            }
            ((FileViewHolder) holder).iconView.setColorFilter(FileSelectAudioFragment.this.requireContext().getResources().getColor(R.color.colorPrimary));
            ((FileViewHolder) holder).container.setOnClickListener(view -> onItemClick(mediaRecord, position, view));
        }

        @Override
        public final int getItemCount() {
            return files.size();
        }

        public final class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            RelativeLayout container;
            TextView nameText;

            public FileViewHolder(final View view) {
                super(view);
                nameText = view.findViewById(R.id.txt_name_folderr);
                iconView = view.findViewById(R.id.img_folderr);
                container = view.findViewById(R.id.rl_main_folder);
            }
        }
    }
}
