/*
 * Robolectric tests for the folder tab of audio_activity_tab. setUp writes a uniquely named folder
 * under the storage root holding two tones, a hidden tone, a text file and an empty subfolder,
 * then builds a visible activity and switches to the folder tab. names reads the labels of the
 * rows on screen and tap clicks a row found by its label, so every check goes through the views as
 * a user would see them. The tests browse into and out of the folder, play a file, use the
 * breadcrumb trail and check that back climbs to the root before it finishes the activity, also
 * after recreation. tearDown releases the AudioWife instance and deletes everything setUp created.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import host.MediaStoreProvider;
import nl.changer.audiowife.AudioWife;

/** The folder browser starts at the device's storage root, /storage/emulated/0, as written. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectAudioFragmentTest {

    private static final File ROOT = new File("/storage/emulated/0");

    /**
     * Highest ancestor of ROOT that was missing before setUp, so deleting it removes every
     * directory the test made; it stays null when ROOT already existed, and then only the test
     * folder is deleted.
     */
    private File createdTop;
    private File folder;
    private ActivityController<audio_activity_tab> controller;
    private audio_activity_tab activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        // the first missing folder on the way to the root is removed again afterwards
        for (File f = ROOT; f != null && !f.exists(); f = f.getParentFile()) {
            createdTop = f;
        }
        // The nanoTime suffix gives each run its own folder name, so leftovers from an earlier run
        // don't clash with it and the name can be picked out among the root's entries.
        folder = new File(ROOT, "MusicTest" + System.nanoTime());
        // Two audio files whose names differ in case, a dot-named mp3, a non-audio file and an
        // empty directory; the listing expected later is exactly a.mp3, B.wav, Sub, so the hidden
        // file and the text file must be left out.
        MusicTestMedia.tone(folder, "a.mp3", 1);
        MusicTestMedia.tone(folder, "B.wav", 1);
        MusicTestMedia.tone(folder, ".hidden.mp3", 1);
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "Sub").mkdirs();

        // setup() takes the activity through create, start and resume; visible() attaches its
        // window so that the views can be measured and laid out.
        controller = Robolectric.buildActivity(audio_activity_tab.class).setup().visible();
        activity = controller.get();
        openFolderTab();
    }

    /**
     * Lays out before the click so the tab has bounds, and again after it so the folder page's
     * RecyclerView binds its rows.
     */
    private void openFolderTab() {
        MusicTestMedia.layout(activity);
        activity.findViewById(R.id.llFileFolder).performClick();
        MusicTestMedia.layout(activity);
    }

    @After
    public void tearDown() throws Exception {
        AudioWife.getInstance().release();
        File top = createdTop != null ? createdTop : folder;
        // Reverse path order puts every entry ahead of its parent directory (for example /x/a.mp3
        // before /x), so each directory is already empty when File.delete reaches it.
        try (Stream<java.nio.file.Path> paths = Files.walk(top.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Only attached child views are read, which are the rows laid out on the 480x800 screen rather
     * than every item in the adapter.
     */
    private List<String> names(int listId, int textId) {
        MusicTestMedia.layout(activity);
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private void tap(int listId, int textId, String name) {
        // The name must be on screen: if it is not, indexOf gives -1 and getChildAt finds no row.
        int row = names(listId, textId).indexOf(name);
        RecyclerView list = activity.findViewById(listId);
        // Folder rows are clicked on their rl_main_folder container, while breadcrumb rows are
        // clicked on the tv_top text itself.
        list.getChildAt(row).findViewById(listId == R.id.mlist ? R.id.rl_main_folder : R.id.tv_top).performClick();
        MusicTestMedia.layout(activity);
    }

    @Test
    public void browsesFoldersAndAudioFilesPlaysAFileAndBackClimbsToTheRootThenLeaves() {
        assertTrue(names(R.id.mlist, R.id.txt_name_folderr).contains(folder.getName()));
        // At the root the breadcrumb trail holds the single entry "root".
        assertEquals(List.of("root"), names(R.id.ll_listview_top, R.id.tv_top));

        tap(R.id.mlist, R.id.txt_name_folderr, folder.getName());
        // Opening the folder lists its audio files and its subfolder, and the trail gains the
        // folder's name.
        assertEquals(List.of("a.mp3", "B.wav", "Sub"), names(R.id.mlist, R.id.txt_name_folderr));
        assertEquals(List.of("root", folder.getName()), names(R.id.ll_listview_top, R.id.tv_top));

        tap(R.id.mlist, R.id.txt_name_folderr, "a.mp3");
        // Tapping an audio file shows its name in the player's txtName view.
        assertEquals("a.mp3", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());

        // The first back press returns the listing to the root instead of closing the activity.
        activity.onBackPressed();
        MusicTestMedia.layout(activity);
        assertFalse(activity.isFinishing());
        assertTrue(names(R.id.mlist, R.id.txt_name_folderr).contains(folder.getName()));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // getBooleanExtra defaults to true here, so this passes only when the activity put an
        // explicit false under "result".
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void afterRotationAFilePlaysAndBackStillClimbsToTheRootThenLeaves() {
        // recreate() returns a new activity instance, which is why the field is reassigned and the
        // folder tab is opened again on it.
        activity = controller.recreate().get();
        openFolderTab();
        tap(R.id.mlist, R.id.txt_name_folderr, folder.getName());
        tap(R.id.mlist, R.id.txt_name_folderr, "a.mp3");
        assertEquals("a.mp3", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());

        activity.onBackPressed();
        MusicTestMedia.layout(activity);
        assertTrue(names(R.id.mlist, R.id.txt_name_folderr).contains(folder.getName()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBreadcrumbOpensItsFolder() {
        tap(R.id.mlist, R.id.txt_name_folderr, folder.getName());
        tap(R.id.mlist, R.id.txt_name_folderr, "Sub");
        assertEquals(List.of("root", folder.getName(), "Sub"), names(R.id.ll_listview_top, R.id.tv_top));
        // Sub is empty, so the no-data message is shown instead of rows.
        assertTrue(((TextView) activity.findViewById(R.id.tv_no_data)).isShown());

        // Tapping a breadcrumb entry lists that folder's contents again.
        tap(R.id.ll_listview_top, R.id.tv_top, folder.getName());
        assertEquals(List.of("a.mp3", "B.wav", "Sub"), names(R.id.mlist, R.id.txt_name_folderr));

        tap(R.id.ll_listview_top, R.id.tv_top, "root");
        assertTrue(names(R.id.mlist, R.id.txt_name_folderr).contains(folder.getName()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
