package lanrotix.sddatarecovery.New_App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import lanrotix.sddatarecovery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecoveryScreensTest {

    /** A recovery screen, its target folder, its setting, and three files it lists by default. */
    static class Kind {
        final Class<? extends Activity> screen;
        final String folder, setting;
        /** Only the second is of the second extension group of the setting. */
        final String[] names;

        Kind(Class<? extends Activity> screen, String folder, String setting, String... names) {
            this.screen = screen;
            this.folder = folder;
            this.setting = setting;
            this.names = names;
        }
    }

    Kind photo, video, music, other;
    Kind[] all;
    File root;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        photo = new Kind(PhotoRecoveryActivity.class, PhotoRecoveryActivity.recoverFolder, "iamge", "x.jpg", "y.png", "z.gif");
        video = new Kind(VideoRecoveryActivity.class, VideoRecoveryActivity.recoverFolder, "video", "x.avi", "y.mp4", "z.3gp");
        music = new Kind(MusicRecoveryActivity.class, MusicRecoveryActivity.recoverFolder, "music", "x.3ga", "y.mp3", "z.vox");
        other = new Kind(OtherFileRecoveryActivity.class, OtherFileRecoveryActivity.recoverFolder, "otherfile", "x.zip", "y.pdf", "z.txt");
        all = new Kind[] {photo, video, music, other};
    }

    @Test
    public void photoRecoveryCopiesTheTickedPhotos() throws Exception {
        recoversTickedFiles(photo);
    }

    @Test
    public void videoRecoveryCopiesTheTickedVideos() throws Exception {
        recoversTickedFiles(video);
    }

    @Test
    public void musicRecoveryCopiesTheTickedMusic() throws Exception {
        recoversTickedFiles(music);
    }

    @Test
    public void otherFileRecoveryCopiesTheTickedFiles() throws Exception {
        recoversTickedFiles(other);
    }

    /**
     * The files of the example: two in a hidden folder, one in a hidden folder inside a
     * visible one; one in a visible folder and one in .thumbnails, which are not listed. Ticks the
     * first and third, and the second twice, then recovers.
     */
    private void recoversTickedFiles(Kind kind) throws Exception {
        String[] n = kind.names;
        byte[] first = write(".a/" + n[0], 1536 * 1024);
        write(".a/" + n[1], 10);
        byte[] third = write("Visible/.b/" + n[2], 20);
        write("Visible/seen_" + n[0], 10);
        write(".thumbnails/thumb_" + n[0], 10);
        delete(new File(kind.folder));

        Activity screen = Screens.launch(kind.screen);
        AdapterView<?> list = screen.findViewById(R.id.list_allfile);
        assertEquals(set(n), listed(list));
        if (!(list instanceof GridView)) {
            assertEquals("1 MB", ((TextView) row(list, n[0]).findViewById(R.id.text_size)).getText().toString());
        }
        View bar = screen.findViewById(R.id.lay_bottom);
        tap(list, n[0]);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(list, n[1]);
        tap(list, n[1]);
        tap(list, n[2]);

        screen.findViewById(R.id.text_recover).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Recover Done!"));
        assertArrayEquals(first, Files.readAllBytes(new File(kind.folder + n[0]).toPath()));
        assertArrayEquals(third, Files.readAllBytes(new File(kind.folder + n[2]).toPath()));
        assertFalse(new File(kind.folder + n[1]).exists());
        assertEquals(View.GONE, bar.getVisibility());

        // The ticks are gone: a second Recover has nothing to copy.
        delete(new File(kind.folder));
        screen.findViewById(R.id.text_recover).performClick();
        idle();
        assertFalse(new File(kind.folder).exists());
    }

    @Test
    public void hiddenFoldersAreFoundAtAnyDepthAndOnlyTheirOwnFilesListed() throws Exception {
        for (Kind kind : all) {
            write(".a/.c/" + kind.names[0], 10);
            write("Deep/er/.d/" + kind.names[1], 10);
            write(".a/Visible/" + kind.names[2], 10);
            write(kind.names[2], 10);
            assertEquals(kind.setting, set(kind.names[0], kind.names[1]),
                    listed((AdapterView<?>) Screens.launch(kind.screen).findViewById(R.id.list_allfile)));
            delete(root);
        }
    }

    @Test
    public void aStoredSettingPicksExtensionGroupsInPlaceOfTheFixedList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("iamge", "false,true").putString("video", "false,true")
                .putString("music", "false,true").putString("otherfile", "false,true").commit();
        for (Kind kind : all) {
            for (String name : kind.names) {
                write(".a/" + name, 10);
            }
            assertEquals(kind.setting, set(kind.names[1]),
                    listed((AdapterView<?>) Screens.launch(kind.screen).findViewById(R.id.list_allfile)));
            delete(root);
        }
    }

    @Test
    public void withNothingThatMatchesTheNoDataViewShows() throws Exception {
        write(".thumbnails/" + photo.names[0], 10);
        write("Visible/" + photo.names[0], 10);
        write(".a/readme.md", 10);
        for (Kind kind : all) {
            Activity screen = Screens.launch(kind.screen);
            assertEquals(kind.setting, View.GONE, screen.findViewById(R.id.list_allfile).getVisibility());
            assertEquals(kind.setting, View.VISIBLE, screen.findViewById(R.id.lay_nodatafound).getVisibility());
        }
    }

    @Test
    public void cancelClearsEveryTickAndHidesTheBar() throws Exception {
        for (Kind kind : all) {
            write(".a/" + kind.names[0], 10);
            write(".a/" + kind.names[1], 10);
            delete(new File(kind.folder));
            Activity screen = Screens.launch(kind.screen);
            AdapterView<?> list = screen.findViewById(R.id.list_allfile);
            tap(list, kind.names[0]);
            tap(list, kind.names[1]);
            screen.findViewById(R.id.text_cancel).performClick();
            idle();
            assertEquals(kind.setting, View.GONE, screen.findViewById(R.id.lay_bottom).getVisibility());
            screen.findViewById(R.id.text_recover).performClick();
            idle();
            assertFalse(kind.setting, new File(kind.folder).exists());
            delete(root);
        }
    }

    @Test
    public void otherFileRowsShowAnIconByType() throws Exception {
        int[] icons = {R.drawable.zip, R.drawable.pdf, R.drawable.text};
        for (String name : other.names) {
            write(".a/" + name, 10);
        }
        AdapterView<?> list = Screens.launch(OtherFileRecoveryActivity.class).findViewById(R.id.list_allfile);
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(list, other.names[i]).findViewById(R.id.iv_img);
            assertNull(other.names[i], icon.getDrawable());
            assertEquals(other.names[i], icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aMusicRowStaysTickableAndShowsThePlaceholderWhenItsCoverCannotBeRead() throws Exception {
        write(".a/" + music.names[1], 10);
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource(new File(root, ".a/" + music.names[1]).getAbsolutePath()),
                new IllegalArgumentException("not a media file"));
        Activity screen = Screens.launch(MusicRecoveryActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.list_allfile);
        tap(list, music.names[1]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_bottom).getVisibility());
        ImageView cover = row(list, music.names[1]).findViewById(R.id.iv_img);
        assertEquals(R.drawable.iv_photo_back, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theStorageWalkRunsInABackgroundTaskAndTheListFillsWhenItEnds() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        for (Kind kind : all) {
            write(".a/" + kind.names[0], 10);
            waiting.clear();
            Activity screen = Screens.launch(kind.screen);
            AdapterView<?> list = screen.findViewById(R.id.list_allfile);
            assertEquals(kind.setting, 0, list.getCount());
            assertEquals(kind.setting, 1, waiting.size());
            waiting.remove(0).run();
            idle();
            assertEquals(kind.setting, set(kind.names[0]), listed(list));
            delete(root);
        }
    }

    @Test
    public void aReusedVideoCellNeverShowsThePreviousVideosThumbnail() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            write(".a/" + video.names[i], 10);
            paths[i] = new File(root, ".a/" + video.names[i]).getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(paths[i], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(paths[i], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            ShadowMediaMetadataRetriever.addMetadata(paths[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            ShadowMediaMetadataRetriever.addFrame(paths[i], 0, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        VideoRecoveryActivity screen = (VideoRecoveryActivity) Screens.launch(VideoRecoveryActivity.class);
        waiting.remove(0).run();
        idle();
        GridView grid = screen.findViewById(R.id.list_allfile);
        View cell = grid.getChildAt(0);
        String first = ((AllFileData) grid.getItemAtPosition(0)).path;
        // The cell is reused for the second video before the first one's thumbnail is ready, and
        // the thumbnails are ready last first.
        grid.getAdapter().getView(1, cell, grid);
        Collections.reverse(waiting);
        for (Runnable task : waiting) {
            task.run();
        }
        idle();
        Drawable shown = ((ImageView) cell.findViewById(R.id.iv_img)).getDrawable();
        assertNotNull(screen.allFileListAdapter.bitmapArray.get(first));
        assertTrue(shown == null || ((BitmapDrawable) shown).getBitmap() != screen.allFileListAdapter.bitmapArray.get(first));
    }

    @Test
    public void aReusedOtherFileRowShowsNoSizeForAFileUnderOneMB() throws Exception {
        write(".a/" + other.names[0], 1536 * 1024);
        write(".b/" + other.names[1], 10);
        AdapterView<?> list = Screens.launch(OtherFileRecoveryActivity.class).findViewById(R.id.list_allfile);
        int small = ((AllFileData) list.getItemAtPosition(0)).filename.equals(other.names[1]) ? 0 : 1;
        View reused = list.getAdapter().getView(small, row(list, other.names[0]), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.text_size)).getText().toString());
    }

    @Test
    public void tickedFilesWithOneNameFromTwoFoldersAreBothRecovered() throws Exception {
        for (Kind kind : all) {
            byte[] first = write(".a/" + kind.names[0], 10);
            byte[] second = write(".b/" + kind.names[0], 20);
            delete(new File(kind.folder));
            Activity screen = Screens.launch(kind.screen);
            AdapterView<?> list = screen.findViewById(R.id.list_allfile);
            for (int i = 0; i < list.getChildCount(); i++) {
                tap(list, list.getChildAt(i));
            }
            screen.findViewById(R.id.text_recover).performClick();
            idle();
            Set<String> recovered = new HashSet<>();
            for (File file : new File(kind.folder).listFiles()) {
                recovered.add(Arrays.toString(Files.readAllBytes(file.toPath())));
            }
            assertEquals(kind.setting, set(Arrays.toString(first), Arrays.toString(second)), recovered);
            delete(root);
        }
    }

    @Test
    public void aCopyThatFailsIsNotReportedAsDone() throws Exception {
        write(".a/" + other.names[0], 10);
        Activity screen = Screens.launch(OtherFileRecoveryActivity.class);
        tap((AdapterView<?>) screen.findViewById(R.id.list_allfile), other.names[0]);
        new File(root, ".a/" + other.names[0]).delete();
        screen.findViewById(R.id.text_recover).performClick();
        idle();
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Recover Done!"));
    }

    private byte[] write(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + path.length());
        }
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static Set<String> listed(AdapterView<?> list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((AllFileData) list.getItemAtPosition(i)).filename);
        }
        return names;
    }

    private static View row(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((AllFileData) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).filename.equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** Taps an item as a person would: a grid's picture, or a list's whole row. */
    private static void tap(AdapterView<?> list, String name) {
        tap(list, row(list, name));
    }

    private static void tap(AdapterView<?> list, View row) {
        (list instanceof GridView ? row.findViewById(R.id.iv_img) : row).performClick();
    }
}
