/*
 * Plays one video, given by the name and url extras, in a looping ExoPlayer, and offers sharing,
 * deletion and a banner ad. onCreate wires the views, builds and starts the player, initializes
 * the MoPub and Unity Ads SDKs and starts the banner chain. The banners fall through in order:
 * AdMob, then Unity, then MoPub. Each step clears adContainer before adding its own view, so the
 * container holds at most one banner view. The four floating buttons send the URL as a video/mp4
 * EXTRA_STREAM intent, three of them to fixed packages and one to any handler.
 */
package com.soltara.malayalamvs.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.clans.fab.FloatingActionButton
import androidx.appcompat.app.AlertDialog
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
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.soltara.malayalamvs.R
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.io.File
import utils.AppPrefs

class VideoViewActivity : AppCompatActivity(), View.OnClickListener, Player.EventListener {
    /**
     * Assigned in onCreate. Because it is lateinit, reading it earlier throws.
     */
    private lateinit var context: Context
    private var name: String? = null
    /**
     * The same string serves as the player's media URI, as the shared stream URI and as a file
     * path in deleteVideoFile.
     */
    private var videoUrl: String? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var mopubView: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var adContainer: RelativeLayout? = null
    private var nameView: TextView? = null
    /**
     * After onCreate this holds the same instance as exoPlayer; the lifecycle callbacks reach the
     * player through this field.
     */
    private var player: SimpleExoPlayer? = null
    private var fabWhatsApp: FloatingActionButton? = null
    private var fabFacebook: FloatingActionButton? = null
    private var fabInstagram: FloatingActionButton? = null
    private var fabShare: FloatingActionButton? = null

    /**
     * Runs before loadAdmobBanner in onCreate. The Unity and MoPub banners are requested only
     * after an AdMob failure. The false argument to UnityAds.initialize turns test mode off.
     */
    private fun initAds() {
        with(AppPrefs) {
            MoPub.initializeSdk(
                this@VideoViewActivity,
                SdkConfiguration.Builder(getMopubAdUnitId()).build(),
                createSdkListener()
            )
            UnityAds.initialize(this@VideoViewActivity, getUnityGameId(), false)
        }
    }

    /**
     * Forwards to the companion's onSdkInitialized, which does nothing, so MoPub readiness is not
     * tracked.
     */
    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
            onSdkInitialized()
        }
    }

    /**
     * First step of the banner chain: it clears the container, adds an AdMob view of size BANNER
     * with the unit id from AppPrefs, then requests an ad.
     */
    private fun loadAdmobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this).apply {
            setAdSize(AdSize.BANNER)
            setAdUnitId(AppPrefs.getAdmobBannerId())
        }
        adContainer?.addView(adView)
        // The listener is attached before loadAd, so this request's failure reaches it. A failure
        // moves on to loadUnityBanner; all other events are ignored.
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdOpened() {
            }

            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
        })
        adView.loadAd(AdRequest.Builder().build())

    }

    /**
     * Each branch builds a fresh intent from the current videoUrl on every tap. If no app handles
     * it, startActivity throws ActivityNotFoundException, which becomes a toast, or is ignored for
     * fab4.
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.fab1 -> {
                val uri: Uri = Uri.parse(videoUrl)
                val sendIntent: Intent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                // setPackage limits the intent to one app, so nothing else is offered, and a
                // missing app raises ActivityNotFoundException.
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/mp4")
                // Grants the receiving app read access to the stream URI along with the intent.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(sendIntent)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }


            // Same as fab1, but targets the Facebook package and adds an empty text.
            R.id.fab2 -> {

                val uri: Uri = Uri.parse(videoUrl)
                val sendIntent: Intent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setPackage("com.facebook.katana")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/mp4")
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(sendIntent)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab3 -> {
                val uri = Uri.parse(videoUrl)

                val share = Intent()
                // Inside with(share), startActivity still resolves to the activity's method,
                // because Intent has no such member.
                with(share) {
                    action = Intent.ACTION_SEND
                    setPackage("com.instagram.android");
                    putExtra(Intent.EXTRA_TEXT, "");
                    putExtra(Intent.EXTRA_STREAM, uri)
                    setType("video/mp4");

                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    try {
                        startActivity(share)
                    } catch (ex: android.content.ActivityNotFoundException) {
                        Toast.makeText(
                            applicationContext,
                            "Instagram Not Installed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            R.id.fab4 -> {

                val uri: Uri = Uri.parse(videoUrl)
                // No package is set, so Android picks any app that accepts video/mp4 sends. If
                // none exists, the exception is dropped without feedback.
                val sendIntent: Intent =
                    Intent(Intent.ACTION_SEND)
                sendIntent.setType("video/mp4")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                try {
                    startActivity(sendIntent)
                } catch (ex: android.content.ActivityNotFoundException) {
                }
            }


        }

    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        // Must be set before the player is built below, where the lateinit field is read.
        context = this

        name = intent.getStringExtra("name")
        videoUrl = intent.getStringExtra("url")
        nameView =
            findViewById(
                R.id.txtName
            )
        adContainer =
            findViewById(R.id.layoutAdv)
        fabWhatsApp = findViewById(R.id.fab1)
        fabFacebook = findViewById(R.id.fab2)
        fabInstagram = findViewById(R.id.fab3)
        fabShare = findViewById(R.id.fab4)
        fabWhatsApp?.setOnClickListener(this)
        fabFacebook?.setOnClickListener(this)
        fabInstagram?.setOnClickListener(this)
        fabShare?.setOnClickListener(this)

        nameView?.text = name
        // The progressive source fetches the URL as a single file through
        // DefaultDataSourceFactory, which handles both network and local URIs.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, DefaultTrackSelector())?.apply {
            val userAgent = Util.getUserAgent(context, "Mojgari")
            val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
            val videoSource =
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(videoUrl))
            prepare(videoSource)
        }

        // REPEAT_MODE_ALL restarts the single item when it ends, so playback loops until paused.
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        exoPlayer?.addListener(this@VideoViewActivity)
        val playerView: PlayerView = findViewById(R.id.VideoView)
        playerView.player = exoPlayer
        // The view's resize mode and the player's scaling mode both fit the whole frame inside the
        // view and keep its aspect ratio.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        // Playback starts as soon as buffering allows. onPause and onStop set this back to false,
        // and no shown code sets it to true again.
        exoPlayer?.playWhenReady = true
        player = exoPlayer
        initAds()
        loadAdmobBanner()
    }

    companion object {
        /**
         * Treats videoUrl as a file-system path. The Boolean returned by delete is ignored, and
         * the activity finishes whether or not a file was removed.
         */
        private fun deleteVideoFile(activity: VideoViewActivity, dialog: DialogInterface, which: Int) {
            val file = File(activity.videoUrl)
            file.delete()
            activity.finish()
        }

        /**
         * Cancel does nothing beyond the dialog's own dismissal.
         */
        private fun onCancelDelete(dialog: DialogInterface, which: Int) {}

        private fun onSdkInitialized() {}
    }

    /**
     * Second step of the chain: it replaces the container's content with a 320 by 50 Unity banner
     * for the Banner_Android placement. Only a load failure moves on, to loadMopubBanner.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        unityBanner = BannerView(
            this,
            "Banner_Android",
            UnityBannerSize(320, 50)
        )
        unityBanner?.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {
                // Code to be executed when an ad finishes loading.
            }

            override fun onBannerFailedToLoad(
                bannerView: BannerView,
                bannerErrorInfo: BannerErrorInfo
            ) {
                // Code to be executed when an ad request fails.
                loadMopubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {
                // Code to be executed when user clicks on an ad.
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
                // Code to be executed when an ad leaves the application.
            }
        }
        unityBanner?.load()
        adContainer?.addView(this.unityBanner)
    }

    /**
     * Last step of the chain. No listener is set, so a MoPub failure starts no further fallback.
     */
    private fun loadMopubBanner() {
        adContainer?.removeAllViews()
        mopubView = MoPubView(this)
        mopubView?.adUnitId = AppPrefs.getMopubAdUnitId()
        mopubView?.loadAd()
        adContainer?.addView(mopubView)
    }

    /**
     * Calls onBackPressed, which this class does not override, so the default back handling runs.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * Any exception while building or showing the dialog is swallowed, and the tap then has no
     * effect. The Ok handler passes this activity to the companion's deleteVideoFile, which
     * reaches videoUrl and finish() through that argument.
     */
    fun deletVideo(v: View) {
        try {

            val dialog = AlertDialog.Builder(this)
            dialog.setMessage("Are you sure you want to delete this video ?")
            dialog.setTitle(resources.getString(R.string.app_name))
            dialog.setIcon(R.drawable.appicon)
            dialog.setPositiveButton("Ok") { dialog, which ->
                deleteVideoFile(this, dialog, which)
            }
            dialog.setNegativeButton("Cancel") { dialog_, which_ ->
                onCancelDelete(dialog_, which_)
            }
            dialog.show()

        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's resources when the activity is destroyed. The released instance
        // must not be used again.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the activity loses the foreground.
        player?.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        // Repeats the pause from onPause. With no onResume restarting it, playback stays paused
        // when the user returns.
        player?.playWhenReady = false
    }
}
