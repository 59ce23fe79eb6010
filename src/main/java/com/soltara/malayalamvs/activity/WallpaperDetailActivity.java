/*
 * Reads the wallpaper list from AppPrefs and loads the chosen image at full size over a queue of
 * its own. It keeps the decoded bitmap so the set button can hand it to WallpaperManager. The
 * queue lives as long as the screen and is stopped in onDestroy.
 */
package com.soltara.malayalamvs.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.soltara.malayalamvs.R;

import java.io.IOException;
import java.util.List;

import common.Wallpaper;
import utils.AppPrefs;

/** Shows the wallpaper at extra "pos" of the shared list and sets it as the device wallpaper. */
public final class WallpaperDetailActivity extends AppCompatActivity {

    private ImageView imgWallpaper;
    private RequestQueue queue;
    /**
     * Null until the image arrives; setWallpaper refuses to act before then.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);
        imgWallpaper = findViewById(R.id.imgWallpaper);
        findViewById(R.id.btnSetWallpaper).setOnClickListener(v -> setWallpaper());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // A missing extra means position 0. An index outside the list, or a null URL, leaves the
        // screen blank and makes no queue.
        int pos = getIntent().getIntExtra("pos", 0);
        List<Wallpaper> wallpapers = AppPrefs.INSTANCE.getWallpapers();
        if (pos >= 0 && pos < wallpapers.size() && wallpapers.get(pos).getImageUrl() != null) {
            queue = Volley.newRequestQueue(this);
            // Width and height 0 tell Volley not to scale the image down, and ARGB_8888 keeps full
            // colour for the wallpaper.
            queue.add(new ImageRequest(wallpapers.get(pos).getImageUrl(), loaded -> {
                bitmap = loaded;
                imgWallpaper.setImageBitmap(loaded);
            }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888,
                    error -> Toast.makeText(this, "Could not load the wallpaper", Toast.LENGTH_SHORT).show()));
        }
    }

    private void setWallpaper() {
        if (bitmap == null) {
            Toast.makeText(this, "The wallpaper is not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // setBitmap throws IOException when the system cannot store the image, and the user
            // gets a toast in either case.
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not set the wallpaper", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no load was started.
        if (queue != null) {
            queue.stop();
        }
    }
}
