/*
 * A process-wide singleton that keeps fixed backend paths, ad ids and names next to mutable
 * session state. The base URL reads the backend.url system property on every call, so a change
 * takes effect on the next request. The lists are handed out as the live objects, so a screen that
 * fills or clears one changes what every other screen sees. Nothing here survives a process
 * restart.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager
import common.Wallpaper
import jf.TextItem

/**
 * The app's shared settings and in-memory lists: backend address and paths, the session token,
 * ad unit ids, tap counter, saved list position and the lists that the screens share.
 */
object AppPrefs {
    /**
     * Empty until setToken is called; getSecureToken returns it exactly as stored.
     */
    private var token: String = ""
    private var nativeKey: String = ""
    private var clickCount = 1
    private var scrollPosition = 0
    private var lastPosition = 0
    private val latestVideos: MutableList<VideoItem> = ArrayList()
    private val popularVideos: MutableList<VideoItem> = ArrayList()
    private val wallpapers: MutableList<Wallpaper> = ArrayList()
    private val texts: MutableList<TextItem> = ArrayList()

    /** The list that DetailActivity plays; the screen that opens it hands its list over. */
    var feedVideos: MutableList<VideoItem>? = null

    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context or a missing service gives false rather than throwing.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }

    /** The backend on this machine; the system property "backend.url" points it elsewhere. */
    fun getBaseUrl(): String = System.getProperty("backend.url", "http://127.0.0.1:8089/")!!

    fun getVideoListPath(): String = "api/videos"

    fun getSearchPath(): String = "api/search"

    fun getWallpaperPath(): String = "api/wallpapers"

    fun getTextPath(): String = "api/texts"

    fun getCategoryName(): String = "malayalam"

    fun setToken(value: String) {
        token = value
    }

    fun getSecureToken(): String = token

    fun setNativeKey(value: String) {
        nativeKey = value
    }

    fun getAdmobInterstitialId(): String = "admob-interstitial"

    fun getAdmobBannerId(): String = "admob-banner"

    fun getMopubAdUnitId(): String = "mopub-banner"

    fun getMopubInterstitialId(): String = "mopub-interstitial"

    fun getUnityGameId(): String = "unity-game"

    fun getClickCount(): Int = clickCount

    fun setClickCount(value: Int) {
        clickCount = value
    }

    fun getAdInterval(): Int = 3

    fun getScrollPosition(): Int = scrollPosition

    fun setScrollPosition(value: Int) {
        scrollPosition = value
    }

    /** The latest tab's own saved position, apart from the popular tab's. */
    fun getLastPosition(): Int = lastPosition

    fun setLastPosition(value: Int) {
        lastPosition = value
    }

    fun appName(): String = "Malayalam"

    fun folderName(): String = "MalayalamStatus"

    /**
     * Built from the getters on each call, in the order interstitial, game, then the other
     * interstitial id.
     */
    fun adItems(): List<String> = listOf(getAdmobInterstitialId(), getUnityGameId(), getMopubInterstitialId())

    /** The latest tab's videos. */
    fun getVideoList(): MutableList<VideoItem> = latestVideos

    /** The popular tab's videos, kept apart from the latest tab's. */
    fun getPopularVideoList(): MutableList<VideoItem> = popularVideos

    fun getWallpapers(): MutableList<Wallpaper> = wallpapers

    fun getTextList(): MutableList<TextItem> = texts
}
