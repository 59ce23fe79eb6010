/*
 * Shows a vertically paged, full-screen list of videos and lets the user save or share the video
 * on screen. Scrolling picks a page index, the old player is released, and showItem builds an
 * ExoPlayer for the new item, or shows the ad layout instead. Download and share buttons call
 * downloadVideo, which fetches the file into a fixed folder under Download with PRDownloader while
 * a progress dialog is open. It then calls scanFile, and the media scan's content URI goes to
 * onMediaScanned, which builds the share intent matching the requested share type. Storage
 * permission must be granted before any download starts.
 */
package com.soltara.malayalamvs.activity

import adapter.VideoAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Progress
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.soltara.malayalamvs.R
import java.io.File
import java.util.Locale
import utils.AppPrefs
import utils.VideoItem

/**
 * Acts as the playback event listener for every player it creates, which is how buffering toggles
 * the spinner.
 */
class DetailActivity1 : AppCompatActivity(), Player.EventListener {
    private var context: Context? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: VideoAdapter? = null
    /**
     * The last player attached to the view; releasePlayer and the lifecycle methods act on this
     * one, while currentPlayer is the one just built in showItem.
     */
    private var player: SimpleExoPlayer? = null
    private var currentPlayer: SimpleExoPlayer? = null
    private var playCount = 0
    private var progressBar: ProgressBar? = null
    /**
     * These three dialog views stay null until showDownloadDialog runs, and updateDownloadProgress
     * checks for that.
     */
    private var countDownBar: ProgressBar? = null
    private var countDownText: TextView? = null
    private var downloadingText: TextView? = null
    private var dialog: Dialog? = null
    /**
     * Starts at -1 so the first page index the scroll listener computes, including 0, counts as a
     * change and triggers showItem.
     */
    private var currentPosition = -1
    private var interstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Cycles through 0 up to AppPrefs.adItems().size and then wraps to 0 each time an ad page is
     * shown.
     */
    private var adIndex = 0
    /**
     * Starts an asynchronous interstitial load; the interstitialAd field is only set or cleared in
     * the callbacks below, never at this point.
     */
    private fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppPrefs.getAdmobInterstitialId(), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(innerInterstitialAd: InterstitialAd) {
                    interstitialAd = innerInterstitialAd
                }
            })
        // Attaches to whatever ad the field holds when this line runs; dismissing it clears the
        // field so a shown ad is not kept.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
            }

            override fun onAdShowedFullScreenContent() {}
        })
    }

    /**
     * Resolves both paths canonically so names with parent segments are caught: "a.mp4" maps to
     * base/a.mp4 and passes, while "../x.mp4" resolves outside base and returns false.
     */
    private fun isInsideDownloadFolder(fileName: String): Boolean {
        val base = File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + AppPrefs.folderName())
        val target = File(base, fileName)
        return target.canonicalPath.startsWith(base.canonicalPath + File.separator)
    }

    /**
     * Used after a failed download to remove the partial file; names that escape the download
     * folder are ignored.
     */
    fun deleteDownloadedFile(fileName: String) {
        if (!isInsideDownloadFolder(fileName))
            return
        val file = File(
            Environment.getExternalStorageDirectory().getPath() +
                    "/Download/" + AppPrefs.folderName() + '/' + fileName
        )
        if (file.exists())
            file.delete()
    }

    companion object {
        /**
         * Built once when the companion is first used, so it reads AppPrefs.appName() only at that
         * moment.
         */
        private var shareMessage =
            "Hi there, I'm using " + AppPrefs.appName() + " Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=" + "com.example.malayalamvs"

        @SuppressLint("WrongConstant")
        fun checkStoragePermission(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT >= 23)
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                    return false
                }
            return true
        }

        /**
         * Chooses the share intent by comparing shareType case-insensitively; the uri is the
         * content URI from the media scan, and "save" needs nothing beyond the scan.
         */
        private fun onMediaScanned(shareType: String, activity: DetailActivity1, path: String?, uri: Uri?) {
            when {
                shareType.equals("shareToAll", true) -> {
                    val share = Intent(Intent.ACTION_SEND)
                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.malayalamvs"
                    )
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.type = "video/*"
                    activity.startActivity(Intent.createChooser(share, "Share helo Video File"))
                }
                shareType.equals("ShareWhatsapp", true) -> {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.setPackage("com.whatsapp")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.type = "video/*"
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        activity.startActivity(shareIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(activity.context, "WhatsApp have not been installed.", Toast.LENGTH_LONG)
                            .show()
                    }
                }
                shareType.equals("ShareInsta", true) -> {
                    // Regular send intent aimed at one app's package; it becomes the chooser's
                    // main target.
                    val share_insta = Intent(Intent.ACTION_SEND)
                    share_insta.type = "video/*"
                    share_insta.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    share_insta.putExtra(Intent.EXTRA_STREAM, uri)
                    share_insta.setPackage("com.instagram.android")

                    // STORY
                    val intent = Intent("com.instagram.share.ADD_TO_STORY")
                    intent.setDataAndType(uri, "video/mp4")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setPackage("com.instagram.android")

                    // Grant temporary read permission to the content URI
                    activity.grantUriPermission(
                        "com.instagram.android",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )

                    val chooser = Intent.createChooser(share_insta, "Share Video")
                    // Adds the story intent as an extra chooser entry next to the regular send
                    // target.
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intent))
                    try {
                        activity.startActivity(chooser)
                    } catch (ex2: Exception) {
                        Toast.makeText(activity.context, "Instagram App is not installed", Toast.LENGTH_LONG)
                            .show()
                    }
                }
                shareType.equals("ShareFB", true) -> {
                    val shareIntent1 = Intent(Intent.ACTION_SEND)
                    shareIntent1.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent1.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    shareIntent1.type = "video/*"
                    shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Lists every activity that can receive this send intent and targets the first
                    // one whose package name contains the fixed package string.
                    val resInfo1 = activity.packageManager.queryIntentActivities(shareIntent1, 0)
                    for (info in resInfo1) {
                        val packageName = info.activityInfo.packageName.lowercase(Locale.getDefault())
                        if (packageName.contains("com.facebook.katana")) {
                            val share_facebook = info.activityInfo.packageName
                            shareIntent1.setPackage(share_facebook)
                            try {
                                activity.startActivity(shareIntent1)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(activity.context, "Facebook have not been installed.", Toast.LENGTH_LONG)
                                    .show()
                            }
                            // Stops after the first matching package; if no installed activity
                            // matches, the loop ends and nothing is shown.
                            return
                        }
                    }
                }
                "save".equals(shareType, true) -> {
                }
            }
        }
    }

    /**
     * Checks the name, skips the network if the file is already present, otherwise downloads into
     * the folder and hands off to scanFile once the download completes.
     */
    @SuppressLint("WrongConstant")
    fun downloadVideo(url: String?, fileName: String, shareType: String) {
        if (!isInsideDownloadFolder(fileName)) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
            return
        }
        // An existing file goes straight to scanning and sharing, so sharing a video already saved
        // never downloads it again.
        val exists = File(Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Download/" + AppPrefs.folderName() + '/' + fileName).path).exists()
        if (exists) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanFile(url, fileName, shareType)
            return
        }
        // The dialog cannot be dismissed by the user, so it stays until the download completes or
        // fails.
        showDownloadDialog(this, false, false)
        // Initializes the downloader on each call, with 30-second read and connect timeouts.
        PRDownloader.initialize(
            applicationContext,
            PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build()
        )
        PRDownloader.download(
            url,
            Environment.getExternalStorageDirectory().getPath() + "/Download/" + AppPrefs.folderName() + "/",
            fileName
        )
            .build().setOnStartOrResumeListener(DownloadStartListener())
            .setOnPauseListener(DownloadPauseListener())
            .setOnCancelListener(DownloadCancelListener())
            .setOnProgressListener(object : OnProgressListener {
            override fun onProgress(progress: Progress) {
                val dwl: TextView? = getDownloadingText()
                dwl!!.text = "Downloading..."
                // Converts bytes to a whole percentage, e.g. 2,500,000 of 10,000,000 bytes gives
                // 25.
                val progress: Long = progress.currentBytes * 100 / progress.totalBytes
                updateDownloadProgress(progress.toInt())
            }
        }).start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                dismissDownloadDialog()
                Toast.makeText(getActivityContext(), "Video Download Successfully", Toast.LENGTH_SHORT).show()
                scanFile(url, fileName, shareType)
            }

            override fun onError(error: Error) {
                // Removes any partial file so a later tap is not mistaken for an existing
                // download.
                deleteDownloadedFile(fileName)
                Toast.makeText(getActivityContext(), "Error", Toast.LENGTH_SHORT).show()
                dismissDownloadDialog()
            }
        })
    }

    /**
     * Indexes the saved file so it appears in the gallery and gets a content URI; the scan
     * callback can arrive off the main thread, so the share step is posted back to the UI thread.
     */
    @SuppressLint("WrongConstant")
    fun scanFile(url: String?, fileName: String, shareType: String) {
        if (!isInsideDownloadFolder(fileName))
            return
        MediaScannerConnection.scanFile(this, arrayOf(Environment.getExternalStorageDirectory().getPath() + "/Download/" + AppPrefs.folderName() + '/' + fileName), null) {
            path: String?, uri: Uri? ->
            runOnUiThread { onMediaScanned(shareType, this, path, uri) }
        }
    }

    /**
     * Must follow releasePlayer, since it creates a new player for the item without releasing the
     * old one.
     */
    @SuppressLint("WrongConstant")
    fun showItem(position: Int) {
        val videoItems: MutableList<VideoItem> = AppPrefs.getPopularVideoList()
        val item = videoItems[position]
        // Type 2 items are ad pages: the ad layout replaces the video layout and no player is
        // created.
        if (item.type == 2) {
            val adLayout = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            adLayout.visibility = View.VISIBLE
            layoutData.visibility = View.GONE
            // With three ad items the index goes 0, 1, 2, 3, then back to 0.
            if (adIndex < AppPrefs.adItems().size) {
                adIndex++
            } else {
                adIndex = 0
            }
        } else {
            //in this method we will add the player
            val adLayout = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            adLayout.visibility = View.GONE
            layoutData.visibility = View.VISIBLE
            // A fresh player is created for every video page; the one from the previous page was
            // released by the scroll listener.
            currentPlayer =
                ExoPlayerFactory.newSimpleInstance(context!!, DefaultTrackSelector())

            val container = context
            currentPlayer?.prepare(
                ProgressiveMediaSource.Factory(
                    DefaultDataSourceFactory(
                        container!!,
                        Util.getUserAgent(container, "Mojgari")
                    )
                )
                    .createMediaSource(Uri.parse(item.url))
            )

            // Loops the video endlessly, so playback does not normally reach the ended state.
            currentPlayer?.repeatMode = Player.REPEAT_MODE_ALL

            // Registers this activity so onPlayerStateChanged can drive the loading spinner.
            currentPlayer?.addListener(this)
            findViewById<PlayerView>(R.id.playerview).player = currentPlayer
            findViewById<PlayerView>(R.id.playerview).resizeMode= AspectRatioFrameLayout.RESIZE_MODE_FIT
            currentPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            findViewById<TextView>(R.id.category_name).text = ""
            findViewById<TextView>(R.id.category_name).text = item.title?.trim()
            currentPlayer?.playWhenReady = true
            // Makes the new player the one that the lifecycle methods and the next releasePlayer
            // act on.
            player = currentPlayer
            playCount++
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        // Page to open on; defaults to the first item when no extra is given.
        val position = intent.getIntExtra("position", 0)
        progressBar = findViewById(R.id.p_bar)
        recyclerView = findViewById(R.id.recylerview)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.setHasFixedSize(false)
        // Snaps scrolling to whole pages, which keeps the scroll listener's offset-to-page
        // calculation accurate.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        adapter = VideoAdapter(this, AppPrefs.getPopularVideoList(), object : VideoAdapter.VideoClickListener {
            override fun onClick(position: Int, videoItem: VideoItem?, v: View?) {
                // The file name is the part of the URL after its fixed 54-character prefix
                when (v?.id) {
                    R.id.btnDownload -> {
                        val videoUrl = videoItem!!.url!!
                        val videoFileName = videoUrl.substring(54)
                        // Stops playback before the download dialog appears.
                        onPause()
                        // A missing permission or a null title stops the action; the permission
                        // check itself prompts the user.
                        if (checkStoragePermission(this@DetailActivity1) && videoItem.title != null)
                            downloadVideo(videoItem.url, videoFileName, "save")
                    }
                    R.id.btnShare -> {
                        val videoUrl = videoItem!!.url!!
                        val videoFileName = videoUrl.substring(54)
                        onPause()
                        if (checkStoragePermission(this@DetailActivity1) && videoItem.title != null)
                            downloadVideo(videoItem.url, videoFileName, "shareToAll")
                    }
                    R.id.btnWhatsapp -> {
                        val videoUrl = videoItem!!.url!!
                        val videoFileName = videoUrl.substring(54)
                        onPause()
                        if (checkStoragePermission(this@DetailActivity1) && videoItem.title != null)
                            downloadVideo(videoItem.url, videoFileName, "ShareWhatsapp")
                    }
                    R.id.btnFacebook -> {
                        val videoUrl = videoItem!!.url!!
                        val videoFileName = videoUrl.substring(54)
                        onPause()
                        if (checkStoragePermission(this@DetailActivity1) && videoItem.title != null)
                            downloadVideo(videoItem.url, videoFileName, "ShareFB")
                    }
                    R.id.btnInsta -> {
                        val videoUrl = videoItem!!.url!!
                        val videoFileName = videoUrl.substring(54)
                        onPause()
                        if (checkStoragePermission(this@DetailActivity1) && videoItem.title != null)
                            downloadVideo(videoItem.url, videoFileName, "ShareInsta")
                    }
                }
            }
        })
        // Stable ids let the list keep item identity across data changes; the adapter must supply
        // consistent ids.
        adapter!!.setHasStableIds(true)
        recyclerView!!.adapter = adapter
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each item fills the list, so the offset divided by the height is the visible page
                val index: Int = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                // E.g. an offset of 2400 with a height of 1200 gives page 2; only a change of page
                // releases the old player and shows the new item, so scrolling within a page does
                // nothing.
                if (index != getCurrentPosition()) {
                    setCurrentPosition(index)
                    releasePlayer()
                    showItem(getCurrentPosition())
                }
            }
        })
        // Jumps to the requested page; the scroll listener then computes its index and starts its
        // player.
        recyclerView!!.scrollToPosition(position)
        // Ad loading runs in the background and does not block the first video.
        loadInterstitialAd()
    }

    /**
     * Releases the last attached player so its decoder and network resources are freed.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    /**
     * Pauses without releasing, so returning to the screen still has a player to resume.
     */
    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        player?.playWhenReady = false
    }

    fun openSearch(view: View) {
        onBackPressed()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * Shows the spinner while buffering and hides it once ready; other states leave it unchanged.
     */
    @SuppressLint("WrongConstant")
    override fun onPlayerStateChanged(isReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                progressBar!!.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                progressBar!!.visibility = View.GONE
            }
        }
    }

    /**
     * Removes the listener before releasing so the spinner no longer reacts to this player.
     */
    fun releasePlayer() {
        if (player != null) {
            player!!.removeListener(this)
            player!!.release()
        }
    }

    /**
     * Builds a new dialog on each call and rebinds the progress views from it, so updates go to
     * the dialog on screen.
     */
    fun showDownloadDialog(activityContext: Context?, touchOutside: Boolean, cancel: Boolean) {
        dialog = Dialog(activityContext!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.download_dialog)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Fixed width in pixels, with the height following the layout's content.
        dialog!!.window!!.setLayout(900, WindowManager.LayoutParams.WRAP_CONTENT)
        countDownBar = dialog!!.findViewById(R.id.progressCountDown)
        countDownText = dialog!!.findViewById(R.id.tvCountDownDisplay)
        downloadingText = dialog!!.findViewById(R.id.tvDownloading)
        if (!touchOutside) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (!cancel) {
            dialog!!.setCancelable(false)
        }
        dialog!!.show()
    }


    /**
     * Sets the bar and the percentage label together; before any dialog exists, the update is
     * skipped.
     */
    fun updateDownloadProgress(progress: Int) {
        if (countDownBar != null) {
            countDownBar!!.progress = progress
            countDownText!!.text = "$progress%"
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    fun dismissDownloadDialog() {
        if (dialog != null) dialog!!.cancel()
    }

    /**
     * These listeners accept their download events and do nothing with them.
     */
    private class DownloadStartListener : OnStartOrResumeListener {
        override fun onStartOrResume() {}
    }

    private class DownloadPauseListener : OnPauseListener {
        override fun onPause() {}
    }

    private class DownloadCancelListener : OnCancelListener {
        override fun onCancel() {}
    }

    override fun onSeekProcessed() {
    }

    /**
     * Holds the activity set in onCreate, so it is null before onCreate runs.
     */
    fun getActivityContext(): Context? {
        return context
    }

    /**
     * The scroll listener reads and writes the current page index through these accessors.
     */
    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun getDownloadingText(): TextView? {
        return downloadingText
    }

    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

}
