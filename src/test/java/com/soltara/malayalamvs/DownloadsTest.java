/*
 * Checks the downloads feature end to end under Robolectric: a video file written into the app's
 * download folder on external storage must show in the downloads tab of VideoActivity, open in
 * VideoViewActivity, go out through four share buttons, and be deleted only after a confirmation.
 * The @Before method fixes the folder and file paths, and save() creates them on disk.
 * openViewer() builds the viewer with the same "name" and "url" extras that a list tap produces,
 * so the share and delete tests skip the list. Any test that expects a row must call save() before
 * the screen reads the folder.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mopub.mobileads.MoPubView;
import com.soltara.malayalamvs.activity.VideoActivity;
import com.soltara.malayalamvs.activity.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.AppPrefs;

public class DownloadsTest extends AppTest {
    /**
     * Lives under the external storage root and is named by AppPrefs.folderName(); nothing creates
     * it until save() runs, so a test that never saves sees no folder at all.
     */
    private File folder;
    private File video;

    @Before
    public void paths() {
        folder = new File(Environment.getExternalStorageDirectory(), "Download/" + AppPrefs.INSTANCE.folderName());
        video = new File(folder, "clip01.mp4");
    }

    private void save() throws IOException {
        // mkdirs() returns false when the folder already exists and that result is ignored, so
        // save() may run more than once in a test without failing.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The content only has to exist: the tests check that the file is listed, passed on by
            // its path and removed, never that it plays.
            out.write(new byte[]{0, 0, 0, 24});
        }
    }

    private static ListView openDownloadsTab(VideoActivity videos) {
        // The tab is opened the way a user would, by clicking its item inside the bottom
        // navigation view; idling the main looper then runs whatever the tab switch posted, so the
        // list is filled before it is returned.
        videos.findViewById(R.id.bottom_navigation_view).findViewById(R.id.navigation_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return videos.findViewById(R.id.listDownloads);
    }

    private VideoViewActivity openViewer() throws IOException {
        save();
        Intent intent = new Intent(app(), VideoViewActivity.class)
                .putExtra("name", video.getName()).putExtra("url", video.getAbsolutePath());
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void aSavedFileIsListedInTheThirdTabAndPlaysInTheViewer() throws IOException {
        save();
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView list = openDownloadsTab(videos);
        assertEquals(1, list.getAdapter().getCount());
        // The row is cast straight to TextView, so the adapter's row view must be a plain TextView
        // holding the file name.
        assertEquals("clip01.mp4", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("clip01.mp4", started.getStringExtra("name"));
        assertEquals(video.getAbsolutePath(), started.getStringExtra("url"));

        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
        assertEquals("clip01.mp4", ((TextView) viewer.findViewById(R.id.txtName)).getText().toString());
        PlayerView player = viewer.findViewById(R.id.VideoView);
        // The media source URI equals the parsed absolute path with no scheme added, so the viewer
        // plays the url extra exactly as given.
        assertEquals(Uri.parse(video.getAbsolutePath()), player.getPlayer().getMediaSource().getUri());
        // The banner is filled by posted work, so the looper is drained before the ad container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = viewer.findViewById(R.id.layoutAdv);
        assertTrue(banner.getChildAt(0) instanceof MoPubView);
        WallpaperTest.button(viewer, R.string.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theTabReadsTheFolderAgainOnReturnAndCopesWithNoFolder() throws IOException {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        ListView list = openDownloadsTab(controller.get());
        // With no folder on disk the adapter still exists, holds zero rows, and the empty message
        // is shown instead of a failure.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.txtEmpty).getVisibility());
        save();
        // Leaving and returning drives the same activity through pause, stop, restart, start and
        // resume; the same list object now counts one row, so the tab must rescan the folder on
        // return and not only when it is created.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void eachShareButtonSendsTheFileAndAMissingAppShowsAToast() throws IOException {
        VideoViewActivity viewer = openViewer();
        // The three arrays are read together by index: button i should send to packages[i], or
        // show toasts[i] when that app is missing; the fourth button has no target package and
        // shows no toast.
        int[] fabs = {R.id.fab1, R.id.fab2, R.id.fab3, R.id.fab4};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        String[] toasts = {"Whatsapp have not been installed.", "Facebook Not Installed", "Instagram Not Installed", null};
        for (int i = 0; i < fabs.length; i++) {
            // In the first pass activity checking is off, so every send is recorded whatever
            // package it names.
            viewer.findViewById(fabs[i]).performClick();
            Intent sent = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals("video/mp4", sent.getType());
            assertEquals(Uri.parse(video.getAbsolutePath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // From here startActivity fails for any intent that no installed activity resolves, and no
        // share target is installed, so all four clicks take the missing-app path.
        shadowOf(app()).checkActivities(true);
        for (int i = 0; i < fabs.length; i++) {
            // Clearing the toast record makes each round read only its own toast; for the fourth
            // button the latest toast must stay null.
            ShadowToast.reset();
            viewer.findViewById(fabs[i]).performClick();
            assertNull(shadowOf(viewer).getNextStartedActivity());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Clicks Delete, expects the confirmation dialog to be showing, presses the given
     * DialogInterface button, drains the looper, and checks that the dialog closed whichever
     * answer was given.
     */
    private static void answerDelete(VideoViewActivity viewer, int button) {
        WallpaperTest.button(viewer, R.string.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAsksFirstOkRemovesTheFileAndClosesCancelKeepsIt() throws IOException {
        VideoViewActivity viewer = openViewer();
        // The negative answer comes first because it keeps both the file and the screen, so the
        // same viewer can then take the positive answer.
        answerDelete(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertFalse(viewer.isFinishing());

        answerDelete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertTrue(viewer.isFinishing());
    }
}
