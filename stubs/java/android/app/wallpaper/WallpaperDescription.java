// Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which android-all 35 lacks, so WallpaperManager cannot load without it. Only its name is used.
package android.app.wallpaper;

public final class WallpaperDescription {
}
