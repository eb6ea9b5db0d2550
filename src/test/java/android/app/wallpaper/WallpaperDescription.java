package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, and
 * SDK 35 lacks it, so WallpaperManager could not load at all. This empty class lets the shadow load;
 * on SDK 35 nothing makes one.
 */
public final class WallpaperDescription {
    public android.util.SparseArray<android.graphics.Rect> getCropHints() {
        return null;
    }
}
