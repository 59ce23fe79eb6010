package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.malayalamvs.activity.WallpaperActivity;
import com.soltara.malayalamvs.activity.WallpaperDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import common.Wallpaper;
import utils.AppPrefs;

public class WallpaperTest extends AppTest {
    private ActivityController<WallpaperActivity> controller;

    private RecyclerView openGrid() {
        controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.listLatest);
        waitFor("the wallpapers", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    private static void layOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    private static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        layOut(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private Intent tap(RecyclerView grid, int position) {
        cell(grid, position).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void gridListsEachWallpaperOnceWithAnAdCellAfterSix() {
        RecyclerView grid = openGrid();
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        for (int i = 0; i < 9; i++) {
            Wallpaper w = AppPrefs.INSTANCE.getWallpapers().get(i);
            assertEquals(i == 6 ? 2 : 1, w.getType());
            if (i != 6) assertTrue(w.getImageUrl().endsWith(String.format("wall%02d.png", i < 6 ? i + 1 : i)));
        }
        View ad = cell(grid, 6);
        assertTrue(ad.getWidth() > grid.getWidth() / 2);
        ad.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void tapsOpenTheDetailAtThatWallpaperAlsoOnAdTurns() {
        RecyclerView grid = openGrid();
        int[] taps = {0, 7, 1, 8};
        for (int pos : taps) {
            Intent started = tap(grid, pos);
            assertEquals(WallpaperDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pos, started.getIntExtra("pos", -1));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void settingTheWallpaperHandsItsImageToTheWallpaperManager() throws IOException {
        Intent started = tap(openGrid(), 7);
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, started).setup().get();
        ImageView image = detail.findViewById(R.id.imgWallpaper);
        waitFor("the wallpaper image", () -> image.getDrawable() != null);
        detail.findViewById(R.id.btnSetWallpaper).performClick();
        Bitmap set = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        byte[] png = Files.readAllBytes(Paths.get("stubs/backend/files/wall07.png"));
        assertTrue(set.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void anImageThatFailsToLoadSetsNothing() {
        Wallpaper missing = new Wallpaper();
        missing.setImageUrl(server.getBaseUrl() + "files/missing.png");
        missing.setType(1);
        AppPrefs.INSTANCE.getWallpapers().add(missing);
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class,
                new Intent(app(), WallpaperDetailActivity.class).putExtra("pos", 0)).setup().get();
        waitFor("the error", () -> "Could not load the wallpaper".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals("The wallpaper is not loaded yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void comingBackShowsTheListAgainWhereItWasWithoutLoadingIt() {
        RecyclerView grid = openGrid();
        tap(grid, 8);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(9, AppPrefs.INSTANCE.getWallpapers().size());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        layOut(grid);
        assertNotNull(grid.findViewHolderForAdapterPosition(8));
        button(controller.get(), R.string.back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
