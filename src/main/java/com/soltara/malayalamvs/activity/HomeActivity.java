/*
 * Opens the video, text, wallpaper or search screen from the home layout's buttons. Each screen
 * starts as a new activity on top of this one, which stays in the back stack.
 */
package com.soltara.malayalamvs.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltara.malayalamvs.R;

/** The home screen: a button for each section of the app. */
public final class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnVideo).setOnClickListener(v -> open(VideoActivity.class));
        findViewById(R.id.btnText).setOnClickListener(v -> open(TextActivity.class));
        findViewById(R.id.btnWallpaper).setOnClickListener(v -> open(WallpaperActivity.class));
        findViewById(R.id.btnSearch).setOnClickListener(v -> open(SearchActivity.class));
    }

    /**
     * An explicit intent to the given activity class, with no extras.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
