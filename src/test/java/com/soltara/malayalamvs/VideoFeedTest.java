package com.soltara.malayalamvs;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.soltara.malayalamvs.activity.DetailActivity;
import com.soltara.malayalamvs.activity.DetailActivity1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import utils.AppPrefs;
import utils.VideoItem;

public class VideoFeedTest extends AppTest {

    private static List<VideoItem> fetchVideos(String extra) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/videos").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("secure_token_key=" + TOKEN + "&category_name="
                + AppPrefs.INSTANCE.getCategoryName() + extra).getBytes(UTF_8));
        JSONArray data = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONArray("data");
        List<VideoItem> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            VideoItem item = new VideoItem();
            item.setTitle(data.getJSONObject(i).getString("video_disp_name"));
            item.setUrl(data.getJSONObject(i).getString("video_name"));
            item.setType(1);
            list.add(item);
        }
        return list;
    }

    private static List<VideoItem> latestFeed() throws Exception {
        List<VideoItem> list = fetchVideos("");
        AppPrefs.INSTANCE.setFeedVideos(list);
        return list;
    }

    private static List<VideoItem> popularFeed() throws Exception {
        List<VideoItem> list = AppPrefs.INSTANCE.getPopularVideoList();
        list.addAll(fetchVideos("&most_download=1"));
        return list;
    }

    private static Activity open(Class<? extends Activity> feed, int position) {
        Activity activity = Robolectric.buildActivity(feed, new Intent(app(), feed).putExtra("position", position))
                .setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static SimpleExoPlayer player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerview)).getPlayer();
    }

    private static void assertPlaying(Activity activity, VideoItem item) {
        assertEquals(item.getTitle(), ((TextView) activity.findViewById(R.id.category_name)).getText().toString());
        assertEquals(item.getUrl(), player(activity).getMediaSource().getUri().toString());
    }

    private static void tap(Activity activity, int position, int button) {
        RecyclerView list = activity.findViewById(R.id.recylerview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + AppPrefs.INSTANCE.folderName() + "/" + name);
    }

    private static String fileName(VideoItem item) {
        return item.getUrl().substring(54);
    }

    private static void opensAtPositionAndScrollingPlaysNext(Class<? extends Activity> feed, List<VideoItem> list) {
        Activity activity = open(feed, 2);
        assertPlaying(activity, list.get(2));

        RecyclerView pages = activity.findViewById(R.id.recylerview);
        View spinner = activity.findViewById(R.id.p_bar);
        pages.scrollBy(0, pages.getHeight());
        assertPlaying(activity, list.get(3));
        int[] whileBuffering = {-1};
        player(activity).addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                if (state == Player.STATE_BUFFERING) whileBuffering[0] = spinner.getVisibility();
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, whileBuffering[0]);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    private static void downloadsOnceShowingProgressThenScans(Class<? extends Activity> feed, List<VideoItem> list)
            throws Exception {
        Activity activity = open(feed, 1);
        File file = saved(fileName(list.get(1)));
        tap(activity, 1, R.id.btnDownload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor("the media scan", () -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvCountDownDisplay)).getText().toString());
        assertFalse(dialog.isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files", file.getName())),
                Files.readAllBytes(file.toPath()));

        Files.write(file.toPath(), "kept".getBytes(UTF_8));
        ShadowMediaScannerConnection.reset();
        tap(activity, 1, R.id.btnDownload);
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("kept", new String(Files.readAllBytes(file.toPath()), UTF_8));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    private static void withoutPermissionAsksAndDownloadsNothing(Class<? extends Activity> feed, List<VideoItem> list) {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = open(feed, 0);
        tap(activity, 0, R.id.btnDownload);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(saved(fileName(list.get(0))).exists());
    }

    @Test
    public void latestFeedOpensAtPositionAndScrollingPlaysNext() throws Exception {
        opensAtPositionAndScrollingPlaysNext(DetailActivity.class, latestFeed());
    }

    @Test
    public void popularFeedOpensAtPositionAndScrollingPlaysNext() throws Exception {
        opensAtPositionAndScrollingPlaysNext(DetailActivity1.class, popularFeed());
    }

    @Test
    public void latestFeedDownloadsOnceShowingProgressThenScans() throws Exception {
        downloadsOnceShowingProgressThenScans(DetailActivity.class, latestFeed());
    }

    @Test
    public void popularFeedDownloadsOnceShowingProgressThenScans() throws Exception {
        downloadsOnceShowingProgressThenScans(DetailActivity1.class, popularFeed());
    }

    @Test
    public void latestFeedWithoutPermissionAsksAndDownloadsNothing() throws Exception {
        withoutPermissionAsksAndDownloadsNothing(DetailActivity.class, latestFeed());
    }

    @Test
    public void popularFeedWithoutPermissionAsksAndDownloadsNothing() throws Exception {
        withoutPermissionAsksAndDownloadsNothing(DetailActivity1.class, popularFeed());
    }

    @Test
    public void popularFeedRefusesFileNameOutsideFolder() throws Exception {
        VideoItem escaping = new VideoItem();
        escaping.setTitle("Escape");
        escaping.setUrl(popularFeed().get(0).getUrl().substring(0, 54) + "../clip01.mp4");
        escaping.setType(1);
        AppPrefs.INSTANCE.getPopularVideoList().add(0, escaping);
        Activity activity = open(DetailActivity1.class, 0);
        tap(activity, 0, R.id.btnDownload);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/clip01.mp4").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
