package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its signatures, and
 * SDK 35 lacks it, so WallpaperManager can't load without it. The shadow only calls into it after
 * a description is set, which the tests never do.
 */
public final class WallpaperDescription {
}
