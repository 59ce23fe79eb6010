/*
 * Shows a vertical, snapping feed of the videos in AppPrefs.feedVideos, one item per page, and
 * plays the item that scrolls into view with ExoPlayer. The scroll listener turns the scroll
 * offset into a position, releases the previous player and calls playItem. playItem builds a fresh
 * player and stores it in currentPlayer, where onPause, onStop and onDestroy pause or release it.
 * The share and download buttons go through checkStoragePermission and then downloadVideo, which
 * either reuses an existing file or fetches it with PRDownloader behind a progress dialog. Both
 * paths end in scanVideoFile, whose media-scanner callback passes the resulting content Uri to
 * shareScannedFile on the UI thread.
 */
package com.soltara.malayalamvs.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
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

import adapter.VideoAdapter

import java.io.File

import utils.AppPrefs
import utils.VideoItem

/**
 * The activity is its own Player.EventListener: playItem registers it on each new player and
 * releasePlayer removes it, so onPlayerStateChanged only hears from the player that is current.
 */
class DetailActivity : AppCompatActivity(), Player.EventListener {

    //global variable declaration
    var context: Context? = null

    /**
     * A new Dialog is created by each showDownloadDialog call, and dismissDialog cancels the one
     * shown most recently.
     */
    private var downloadDialog: Dialog? = null
    /**
     * These views live inside the download dialog and are looked up in showDownloadDialog;
     * updateProgress writes the percentage into the bar and its text.
     */
    private var countDownBar: ProgressBar? = null
    private var countDownText: TextView? = null
    /**
     * The progress listener asserts this is non-null, and downloadVideo meets that by showing the
     * dialog before the download starts.
     */
    var downloadingText: TextView? = null

    /**
     * This is the buffering spinner that onPlayerStateChanged toggles; it is assigned in onCreate
     * before any player exists.
     */
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: VideoAdapter? = null
    /**
     * player holds the instance built by the latest playItem call, and currentPlayer is the one
     * the lifecycle methods act on; playItem sets both to the same object, and ad items leave both
     * unchanged.
     */
    private var currentPlayer: SimpleExoPlayer? = null
    private var player: SimpleExoPlayer? = null


    companion object {

        /**
         * Built once when the companion is initialised, so it uses whatever AppPrefs.appName()
         * returns at that moment; the WhatsApp, Instagram and Facebook branches send it as
         * EXTRA_TEXT.
         */
        private var shareText = "Hi there, I'm using ${AppPrefs.appName()} Video Status - Short Music Video " +
                "App. \n click to get it now :- \n \n Created By: https://videostatus.example/app"

        /** share to all social media code start**/
        private fun shareScannedFile(action: String, activity: DetailActivity, path: String?, uri: Uri?) {
            // action is matched ignoring case and comes from the click handlers in onCreate; uri
            // is the content Uri from the media scanner, and path is not read.
            if (action.equals("shareToAll", true)) {

                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://videostatus.example/app"
                )
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.type = "video/*"
                activity.startActivity(Intent.createChooser(share, "Share helo Video File"))
            } else if (action.equals("ShareWhatsapp", true)) {

                val whatsappIntent = Intent()
                whatsappIntent.action = Intent.ACTION_SEND
                // Targeting a single package makes startActivity throw ActivityNotFoundException
                // when that app is absent, and the catch below turns that into a toast; the
                // read-grant flag lets the receiver open the content Uri.
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri)
                whatsappIntent.type = "video/*"
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


                try {
                    activity.startActivity(whatsappIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        activity.context,
                        "WhatsApp have not been installed.", Toast.LENGTH_LONG
                    ).show()
                }
            } else if (action.equals("ShareInsta", true)) {

                val instagram_intent = Intent(Intent.ACTION_SEND)
                instagram_intent.type = "video/*"
                instagram_intent.putExtra(Intent.EXTRA_TEXT, shareText)
                instagram_intent.putExtra(Intent.EXTRA_STREAM, uri)
                instagram_intent.setPackage("com.instagram.android")
                // A second intent for the story action is offered through EXTRA_INITIAL_INTENTS,
                // so the chooser lists it next to the plain send; grantUriPermission also gives
                // that package read access to the Uri directly.
                val intent = Intent("com.instagram.share.ADD_TO_STORY")
                intent.setDataAndType(uri, "video/mp4")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setPackage("com.instagram.android")
                activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(instagram_intent, "Share Video")
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intent))

                // This catches any Exception rather than only ActivityNotFoundException, so every
                // launch failure shows the not-installed toast.
                try {
                    activity.startActivity(chooser)
                } catch (ex: Exception) {
                    Toast.makeText(
                        activity.context,
                        "Instagram App is not installed", Toast.LENGTH_LONG
                    ).show()
                }

            } else if (action.equals("ShareFB", true)) {

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.type = "video/*"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Lists every activity that can take this send and picks the first whose package
                // name, lowercased, contains the Facebook package; if none matches, the loop ends
                // without starting anything and no toast appears.
                val resInfoList: List<ResolveInfo> = activity.packageManager.queryIntentActivities(shareIntent, 0)
                for (info in resInfoList) {
                    if (info.activityInfo.packageName.lowercase().contains("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName)
                        try {
                            activity.startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(activity.context, "Facebook have not been installed.", Toast.LENGTH_LONG)
                                .show()
                        }
                        // Stops after the first match so that only one activity is started.
                        break
                    }
                }

            } else if (action.equals("save", true)) {
            }

        }

        /**** check for storage permission ****/
        @SuppressLint("WrongConstant")
        fun checkStoragePermission(activity: Activity): Boolean {
            // Below API 23 storage permission is granted at install time, so the method returns
            // true without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // Request for storage runtime permission
                    activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                    // Returns false right after asking, so the click that triggered the check
                    // downloads nothing; the user has to tap again once the permission is granted.
                    return false
                }
            }
            return true
        }

    }

    /**
     * Holds the index of the page last passed to playItem; starting at -1 means the first scroll
     * callback always differs and starts playback.
     */
    var currentPosition: Int = -1
        set(p) {
            field = p
        }


//bulid in-admob(google) interstial ad code
    private var interstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null
    private var adIndex = 0
    /**
     * Loading is asynchronous: the callback stores the ad on success and clears it on failure, so
     * interstitialAd stays null until a load finishes.
     */
    private fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this@DetailActivity, AppPrefs.getAdmobInterstitialId(), adRequest!!,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@DetailActivity.interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@DetailActivity.interstitialAd = interstitialAd
                }
            })

        // When the ad is dismissed the stored reference is cleared, because an interstitial object
        // is meant to be shown only once.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                this@DetailActivity.interstitialAd = null
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is showed.
            }
        }

    }

    /******* Delete the old download video ****/
    fun deleteDownloadedFile(fileName: String) {
        // Builds the same path that downloadVideo writes to, so onError can remove a partly
        // written file; a missing file is left alone.
        val oldfile = File(
            Environment.getExternalStorageDirectory().path + "/Download/" + AppPrefs.folderName()
                .toString() + "/" + fileName
        )
        if (oldfile.exists()) {
            oldfile.delete()
        }

    }


    /**
     * Releases the last player created by playItem; currentPlayer is not cleared, so it still
     * refers to the released instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (currentPlayer != null) currentPlayer?.release()
    }

    /** Release the current Exoplayer instance **/
    fun releasePlayer() {
        // If player is not null
        if (currentPlayer != null) {
            // Removing listener (Event Listener)
            currentPlayer?.removeListener(this)
            // Releasing player
            currentPlayer!!.release()
        }
    }


    /**** download video code start ***/
    @SuppressLint("WrongConstant")
    fun downloadVideo(url: String?, fileName: String, action: String) {
        // The target is external storage, then Download, then AppPrefs.folderName(), then
        // fileName, the same path used by deleteDownloadedFile and scanVideoFile.
        val oldfile = File(
            Uri.parse(
                Environment.getExternalStorageDirectory().path + "/Download/" + AppPrefs.folderName()
                    .toString() + "/" + fileName
            ).path
        )
        // If the file already exists, the network is skipped and the code goes straight to
        // scanning, which for share actions also opens the share, so repeated taps reuse one
        // download.
        if (oldfile.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanVideoFile(url, fileName, action)
            return
        }
        // The dialog is non-cancelable and ignores outside touches, so it stays up until
        // dismissDialog runs from completion or error.
        showDownloadDialog(this, false, false)
        // PRDownloader is initialised on every call, with 30-second connect and read timeouts,
        // before the request is built.
        PRDownloader.initialize(
            applicationContext, PRDownloaderConfig.newBuilder()
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .build()
        )

        PRDownloader
            .download(
                url,
                Environment.getExternalStorageDirectory().path + "/Download/" + AppPrefs.folderName()
                    .toString() + "/",
                fileName
            )
            .build()
            .setOnStartOrResumeListener(DownloadStartListener())
            .setOnPauseListener(DownloadPauseListener())
            .setOnCancelListener(DownloadCancelListener())
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    downloadingText!!.text = "Downloading..."
                    val current = progress.currentBytes
                    val total = progress.totalBytes
                    // The multiplication happens before the division, in Long arithmetic: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25, shown as 25%.
                    val per = (current * 100 / total).toInt()
                    updateProgress(per)

                }
            })
            .start(object : OnDownloadListener {
                // The dialog is closed before scanVideoFile runs, because its callback may open a
                // share chooser on top.
                override fun onDownloadComplete() {
                    dismissDialog()
                    Toast.makeText(context, "Video Download Successfully", Toast.LENGTH_SHORT).show()
                    scanVideoFile(url, fileName, action)
                }

                override fun onError(error: Error?) {
                    // Removes whatever part of the file was written, so the existence check above
                    // cannot later treat it as a finished download.
                    deleteDownloadedFile(fileName) //if interrept the downloading of video then remove old file (partioly downloded file)
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    dismissDialog()
                }
            })

    }

    /**** scanning the downloaded video file ****/
    @SuppressLint("WrongConstant")
    fun scanVideoFile(url: String?, fileName: String, action: String) {
        // Scanning registers the file with the media store and yields a content Uri for it; the
        // completion callback can arrive off the main thread, so shareScannedFile is posted to the
        // UI thread before it starts activities, and the null mime type lets the scanner infer the
        // type.
        MediaScannerConnection.scanFile(
            this,
            arrayOf<String>(
                Environment.getExternalStorageDirectory().path + "/Download/" + AppPrefs.folderName()
                    .toString() + "/" + fileName
            ),
            null,
            MediaScannerConnection.OnScanCompletedListener
            { path, uri -> runOnUiThread { shareScannedFile(action, this, path, uri) } })
    }


    /** Play the video at the given position, or show the ad layout for ad items **/
    @SuppressLint("WrongConstant")
    fun playItem(position: Int) {
        // Reads the shared feed list and asserts it is non-null; position comes from the scroll
        // listener and must be within the list.
        val list = AppPrefs.feedVideos
        val item = list!![position]
        // Items whose type is 2 show the ad layout instead of a player, and no player is created
        // for them.
        if (item.type == 2) {
            // Ad items swap in the ad layout, and the previous player stays released, so nothing
            // plays behind the ad.
            val adLayout = findViewById<RelativeLayout>(R.id.layoutAdv)
            val videoLayout = findViewById<RelativeLayout>(R.id.layoutData)
            adLayout.visibility = View.VISIBLE
            videoLayout.visibility = View.GONE
            // adIndex counts up to AppPrefs.adItems().size and then wraps: with three ad items it
            // goes 1, 2, 3, then 0.
            adIndex = if (adIndex < AppPrefs.adItems().size) {
                adIndex + 1
            } else {
                0
            }

        } else {
            // Video items reverse the layout swap before a new player is built for them.
            val adLayout = findViewById<RelativeLayout>(R.id.layoutAdv)
            val videoLayout = findViewById<RelativeLayout>(R.id.layoutData)
            adLayout.visibility = View.GONE
            videoLayout.visibility = View.VISIBLE

            //show video player here

            // Initializing default track selector
            val trackSelector = DefaultTrackSelector()
            // Creating an instance of SimpleExoPlayer
            player = ExoPlayerFactory.newSimpleInstance(context!!, trackSelector)
            
            // A new SimpleExoPlayer is built on every call, and the scroll listener calls
            // releasePlayer first so the previous one is freed; the media source streams item.url
            // progressively through a default data source.
            val con = context
            if (player != null) {
                // Creating a default data source factory with context and user agent string
                val dataSourceFactory = DefaultDataSourceFactory(con!!, Util.getUserAgent(con, "Mojgari"))
                // Creating progressive media source factory with data source factory
                val progressiveMediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
                // Creating progressive media source with progressive media source factory
                val mediaSource = progressiveMediaSourceFactory.createMediaSource(Uri.parse(item.url))

                // Preparing player with media source
                player?.prepare(mediaSource)
            }
            
            // Repeat the video
            player?.repeatMode = Player.REPEAT_MODE_ALL
            // Registering this activity sends buffering and ready states to onPlayerStateChanged,
            // which drives the spinner.
            player?.addListener(this)

            val exoPlayerView = findViewById<PlayerView>(R.id.playerview)
            exoPlayerView.player = player
            // FIT on the view and SCALE_TO_FIT on the player keep the whole frame visible,
            // letterboxed rather than cropped.
            exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            val playVideoNumber = findViewById<TextView>(R.id.category_name)
            playVideoNumber.text = ""
            // The title is trimmed; a null title sets null text, which TextView shows as empty.
            playVideoNumber.text = item.title?.trim()

            // Start playing when ready
            player?.playWhenReady = true
            // currentPlayer is set only after setup is done, so onPause, onStop and onDestroy act
            // on this player.
            currentPlayer = player
            playCount++
        }
    }

    /**
     * Counts the players started by playItem; ad items do not increment it.
     */
    private var playCount = 0


    /** Show the download progress dialog **/
    fun showDownloadDialog(context: Context?, isOutsideTouch: Boolean, isCancelable: Boolean) {

        // Asserts that context is non-null; the window gets a transparent background and a fixed
        // width of 900 pixels, with height wrapping its content.
        downloadDialog = Dialog(context!!)
        downloadDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        downloadDialog?.setContentView(R.layout.download_dialog)
        downloadDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        downloadDialog!!.window!!.setLayout(900, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These lookups refresh the fields on every call, so updateProgress always writes to the
        // dialog that is currently shown.
        countDownBar = downloadDialog!!.findViewById(R.id.progressCountDown)
        countDownText = downloadDialog!!.findViewById(R.id.tvCountDownDisplay)
        downloadingText = downloadDialog!!.findViewById(R.id.tvDownloading)
        // The flags can only turn these behaviours off; passing true keeps the Dialog defaults.
        if (!isOutsideTouch) {
            downloadDialog!!.setCanceledOnTouchOutside(false)
        }
        if (!isCancelable) {
            downloadDialog!!.setCancelable(false)
        }
        downloadDialog!!.show()
    }

    /******** setPercentage of download progress dialog ****/

    fun updateProgress(value: Int) {
        // Only the bar is checked, but countDownText is set in the same showDownloadDialog call,
        // so both are non-null together.
        if (countDownBar != null) {
            countDownBar!!.progress = value
            countDownText!!.text = "$value%"
        }
    }

    /***** cancel the download progress dialog (hide) *****/
    fun dismissDialog() {
        if (downloadDialog != null) {
            // cancel dismisses the dialog; the reference is kept until the next showDownloadDialog
            // replaces it.
            downloadDialog!!.cancel()
        }
    }


    @SuppressLint("WrongConstant")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only the buffering and ready states change the spinner; idle and ended leave it as it
        // was.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                progressBar!!.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                progressBar!!.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /***************** on create code start ***************/
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Must run before the adapter and players are created, since both read context.
        context = this

        //get the intent extra data
        val position = intent.getIntExtra("position", 0)
        progressBar = findViewById(R.id.p_bar)

        // recycler view related code
        recyclerView = findViewById(R.id.recylerview)
        // A vertical list with a LinearSnapHelper settles each scroll on one item, so the scroll
        // offset divided by the view height maps to an item index.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(false)
        val helper: SnapHelper = LinearSnapHelper()
        helper.attachToRecyclerView(recyclerView)


        //video adapter class code start
        val videos = AppPrefs.feedVideos

        /** video adapter click code start **/
        val clickListener = object : VideoAdapter.VideoClickListener {

            override fun onClick(position: Int, item: VideoItem?, view: View?) {
                when (view?.id) {

                    R.id.btnFacebook -> {
                        /*** facebook click **/
                        val url = item!!.url
                        // The file name is the url from character index 54 onward; it is used both
                        // to store the download and to find an existing copy.
                        val fileName = url!!.substring(54)
                        // onPause is called directly so the current video stops before the
                        // download dialog appears; a non-null title is required before the
                        // download starts.
                        onPause()
                        if (checkStoragePermission(this@DetailActivity) && item.title != null) {
                            downloadVideo(item.url, fileName, "ShareFB")
                        }

                    }

                    R.id.btnInsta -> {
                        /*** instagram click **/
                        val url = item!!.url
                        val fileName = url!!.substring(54)
                        onPause()
                        if (checkStoragePermission(this@DetailActivity) && item.title != null) {
                            downloadVideo(item.url, fileName, "ShareInsta")
                        }
                    }

                    R.id.btnWhatsapp -> {
                        /**** whatsapp click ****/
                        onPause()
                        val url = item!!.url
                        val fileName = url!!.substring(54)
                        if (checkStoragePermission(this@DetailActivity) && item.title != null) {
                            downloadVideo(item.url, fileName, "ShareWhatsapp")
                        }
                    }

                    R.id.btnDownload -> {
                        /*** download click ***/
                        onPause()
                        // Unlike the other buttons, this branch checks item for null before using
                        // it.
                        if (checkStoragePermission(this@DetailActivity) && item != null && item.title != null) {
                            downloadVideo(item.url, item.url!!.substring(54), "save")
                        }
                    }

                    R.id.btnShare -> {
                        /*** share click ***/
                        onPause()
                        val url = item!!.url
                        val fileName = url!!.substring(54)
                        if (checkStoragePermission(this@DetailActivity) && item.title != null) {
                            downloadVideo(item.url, fileName, "shareToAll")
                        }
                    }
                }
            }
        }

        // setHasStableIds must be called before the adapter is attached to the RecyclerView, which
        // is why it comes first.
        adapter = VideoAdapter(this, videos, clickListener)
        adapter!!.setHasStableIds(true)
        recyclerView!!.adapter = adapter

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // For example, with a view height of 1000 px and a scroll offset of 2500, integer
                // division gives page 2; offsets between pages round down to the page whose top
                // has passed.
                val newPosition: Int =
                    (recyclerView.computeVerticalScrollOffset() / recyclerView.height)

                // Players are swapped only when the page changes, so the many callbacks within one
                // page do nothing; releasePlayer runs first so the old player stops and stops
                // reporting before playItem replaces it.
                if (newPosition != currentPosition) {
                    currentPosition = newPosition
                    releasePlayer()
                    playItem(currentPosition)
                }
            }

        })

        // Scroll to the selected position
        recyclerView!!.scrollToPosition(position)

        // Requested after the list is set up; the ad arrives asynchronously through the load
        // callback.
        loadInterstitialAd()
    }

    /** Go back **/
    fun openSearch(v: View) {
        // Takes a View so it can serve as a layout click handler; it just runs the normal back
        // behaviour.
        onBackPressed()
    }


    /****** Stop video when activity onStop called *******/
    override fun onStop() {
        super.onStop()
        if (currentPlayer != null) {
            // Pausing instead of releasing keeps the player and its loaded media.
            currentPlayer!!.playWhenReady = false    //stop the video
        }

    }

    /******* Stop video when activity onPause called *****/
    override fun onPause() {
        // Also called directly by the share and download clicks to silence the video.
        super.onPause()
        if (currentPlayer != null) {
            currentPlayer!!.playWhenReady = false  //stop the video
        }

    }

    /**
     * These listeners do nothing when attached to the download request; progress and completion
     * are handled by the inline listeners in downloadVideo.
     */
    class DownloadStartListener : OnStartOrResumeListener {
        override fun onStartOrResume() {}
    }

    class DownloadPauseListener : OnPauseListener {
        override fun onPause() {}
    }

    class DownloadCancelListener : OnCancelListener {
        override fun onCancel() {}
    }

}
