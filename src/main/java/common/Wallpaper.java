/*
 * Holds one entry of the wallpaper list. WallpaperAdapter picks its row layout by type and loads
 * imageUrl only for entries that are not ads.
 */
package common;

/** A wallpaper of the backend's list, or an ad slot (type 2) between them. */
public class Wallpaper {
    private String imageUrl;
    /** 1 a wallpaper, 2 an ad slot. */
    private int type;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
