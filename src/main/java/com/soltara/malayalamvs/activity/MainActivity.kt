/*
 * Runs a full-screen splash screen that starts Mobile Ads, stores the native string and a token in
 * AppPrefs, and then opens HomeActivity after a delay. onCreate compares the date stored under
 * AdManager's date key with today's dd/MM/yyyy string. On a match the stored token is reused;
 * otherwise loadUserData reads the Firebase users node once and stores a new token and date. Both
 * paths end the same way: navigation is scheduled if every entry in permissions is granted, or the
 * permissions are requested and onRequestPermissionsResult schedules it. permissions and today are
 * set in onCreate before loadUserData's callbacks read them.
 */
package com.soltara.malayalamvs.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.soltara.malayalamvs.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import utils.AdManager
import utils.AppPrefs

class MainActivity : AppCompatActivity() {

    override fun onBackPressed() {
        // no exit on back press
    }

    private val context: Context = this@MainActivity
    private lateinit var permissions: Array<String>
    private var database: FirebaseDatabase? = null
    private var usersRef: DatabaseReference? = null

    var today: String? = null
    var prefs: AdManager? = null
    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the framework throws. Together
        // with the fullscreen flag, it hides the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)
        AppPrefs.setNativeKey(stringFromJNI())

        MobileAds.initialize(context, ::onEventReceived)

        // prefs stays null if getInstance returns null; initialize runs only on a non-null
        // instance.
        prefs = AdManager.getInstance(context)?.also {
            it.initialize()
        }

        database = FirebaseDatabase.getInstance()
        usersRef = database?.getReference("users")

        permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.SET_WALLPAPER
        )

        // Only the day matters in this string. A date saved on an earlier day, or the fallback
        // default on first run, will not match, which sends control to loadUserData.
        today = SimpleDateFormat("dd/MM/yyyy").format(Date())
        // True only when the stored date equals today, so the Firebase read runs once per day as
        // long as the stores in onDataChange succeed.
        val savedToday = prefs?.getString(AdManager.getDateKey(), "01/01/2000")?.equals(today)
        if (savedToday!!) {
            val value = prefs?.getString(AdManager.getTokenKey(), "tokan")
            AppPrefs.setToken(value!!)
            if (hasPermissions()) {
                scheduleHomeNavigation()
            } else {
                // Request code 111 is the one onRequestPermissionsResult checks before navigating.
                ActivityCompat.requestPermissions(this@MainActivity, permissions, 111)
            }

        } else {
            loadUserData()
        }

    }

    /**
     * Reads the users node once instead of subscribing, so later database changes do not run
     * navigation again.
     */
    private fun loadUserData() {
        usersRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The token is the snapshot value's string form with its first 7 characters and
                // its last character removed. For example, a string form of {token=abc} has 11
                // characters, and subSequence(7, 10) gives abc. The string form needs at least 8
                // characters for this range.
                AppPrefs.setToken("${dataSnapshot.getValue()}".subSequence(7, ("${dataSnapshot.getValue()}".length - 1)).toString())
                prefs?.putString(AdManager.getTokenKey(), "${dataSnapshot.getValue()}".subSequence(7, ("${dataSnapshot.getValue()}".length - 1)).toString())
                // Saving today's date sends the next launch on the same day down the cached-token
                // path in onCreate.
                prefs?.putString(AdManager.getDateKey(), today!!)
                if (hasPermissions()) {
                    scheduleHomeNavigation()
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, 111)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // The read failed: the stored token is used, as on the same day, and the splash
                // moves on.
                AppPrefs.setToken(prefs?.getString(AdManager.getTokenKey(), "tokan")!!)
                if (hasPermissions()) {
                    scheduleHomeNavigation()
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, 111)
                }
            }
        })
    }
    /**
     * Implemented by the 'native-lib' native library.
     */
    private external fun stringFromJNI(): String

    companion object {
        // Loads the 'native-lib' library when the class is initialized.
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * finish() after startActivity takes the splash off the back stack, so pressing back in
         * HomeActivity does not return here.
         */
        private fun openHome(activity: MainActivity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
            activity.finish()
        }

        /**
         * Completion of MobileAds initialization is ignored, and the splash does not wait for it.
         */
        private fun onEventReceived(event: InitializationStatus) {}
    }


    /**
     * Checks whether all requested permissions are granted.
     */
    private fun hasPermissions(): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    /**
     * Navigation is scheduled whatever grantResults hold, so a denied permission still leads to
     * HomeActivity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 111)
            scheduleHomeNavigation()
    }

    private fun scheduleHomeNavigation() {
        val activity = this
        // Handler() binds to the calling thread's looper, here the main thread. openHome runs 3000
        // ms after this call.
        Handler().postDelayed({
            openHome(activity)
        }, 3000)
    }
}
