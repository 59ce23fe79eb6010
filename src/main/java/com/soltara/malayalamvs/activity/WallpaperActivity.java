/*
 * Fetches wallpaper entries from a server and adds them, with ad placeholder entries, to the
 * shared AppPrefs list shown in a two-column grid. Selecting an entry opens the detail screen, and
 * alternate selections also show an interstitial. loadWallpapers posts a WallpaperRequest whose
 * response goes to parseWallpapers and whose failure goes to onLoadError. onResume calls
 * loadWallpapers only when the shared list holds fewer than two entries. Interstitials fall back
 * in a chain: an AdMob load failure starts Unity Ads, a Unity Ads error loads MoPub, and a
 * dismissed MoPub ad reloads MoPub and then opens the detail screen.
 */
package com.soltara.malayalamvs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.soltara.malayalamvs.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import adapter.WallpaperAdapter;

import java.util.HashMap;

import common.Wallpaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPrefs;

public final class WallpaperActivity extends AppCompatActivity {
    private String logTag = "WallpaperActivity";

    /**
     * Set on each selection before any ad is shown, so openWallpaperDetail still opens the tapped
     * entry when it runs later from the MoPub dismissal callback.
     */
    private int selectedPosition;
    private RecyclerView recyclerView;
    /**
     * Counts wallpapers added since the last placeholder; as a field, the count carries over from
     * one load to the next on this screen.
     */
    private int itemsSinceAd;
    private TextView retryText;
    private ProgressDialog progressDialog;
    private RelativeLayout connectionLayout;
    private MoPubInterstitial moPubInterstitial;
    private InterstitialAd interstitialAd;
    private Context context;
    /** One queue for this screen's loads, stopped when the screen is destroyed. */
    private RequestQueue requestQueue;
    /** This screen's Unity Ads listener, removed again when the screen is destroyed. */
    private IUnityAdsListener unityListener;

    /**
     * This and openDetailAfterAd are static entry points that the anonymous ad listeners call on
     * the enclosing screen.
     */
    public static final void reloadInterstitial(WallpaperActivity activity) {
        activity.loadMopubInterstitial();
    }

    public static final void openDetailAfterAd(WallpaperActivity activity) {
        activity.openWallpaperDetail();
    }

    private final void loadWallpapers() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        Context appContext = this.context;
        // Without a network, no request is made; the connection layout is shown instead, and its
        // Retry text calls this method again.
        if (prefs.isNetworkAvailable(appContext)) {
            RelativeLayout layout = this.connectionLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            ProgressDialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.show();
            }

            // The URL, the category name and the token are read from AppPrefs at call time, so
            // each load uses whatever values AppPrefs holds then.
            String requestUrl = prefs.getBaseUrl() + prefs.getWallpaperPath();
            HashMap<String, String> params = new HashMap<>();
            params.put("category_name", prefs.getCategoryName());
            params.put("secure_token_key", prefs.getSecureToken());
            Response.Listener<JSONObject> listener = response -> parseWallpapers(this, response);

            Response.ErrorListener errorListener = error -> onLoadError(this, error);

            Request<JSONObject> request = new WallpaperRequest(requestUrl, params, listener, errorListener);
            // Caching is off, so each load, a retry included, goes to the server instead of
            // reusing an earlier response.
            request.setShouldCache(false);
            // The queue is created on the first load and reused afterwards; onDestroy stops it.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.context);
            }
            this.requestQueue.add(request);
        } else {
            RelativeLayout layout = this.connectionLayout;
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }

    }

    private static final void parseWallpapers(WallpaperActivity activity, JSONObject response) {
        try {
            // A missing "data" array, or an entry without "image", throws JSONException and ends
            // the loop. Entries added before that stay in the shared list, but no adapter is set
            // and only the dialog is dismissed.
            JSONArray items = response.getJSONArray("data");
            int count = items.length();
            for (int index = 0; index < count; ++index) {
                JSONObject obj = items.getJSONObject(index);
                Wallpaper wallpaper = new Wallpaper();

                wallpaper.setImageUrl(obj.getString("image"));
                wallpaper.setType(1);

                // Entries are appended to the shared list rather than replacing it. Example: 13
                // items added to an empty list get placeholders after the 6th and the 12th, giving
                // 15 entries, and the counter is left at 1.
                AppPrefs.INSTANCE.getWallpapers().add(wallpaper);
                // An ad placeholder follows every six wallpapers.
                activity.itemsSinceAd = activity.itemsSinceAd + 1;
                if (activity.itemsSinceAd == 6) {
                    wallpaper = new Wallpaper();

                    wallpaper.setType(2);

                    AppPrefs.INSTANCE.getWallpapers().add(wallpaper);
                    activity.itemsSinceAd = 0;
                }
            }

            RecyclerView list = activity.recyclerView;
            if (list != null) {
                Context appContext = activity.context;
                // A new adapter is built over the whole shared list each time, so entries from
                // earlier loads stay on screen.
                list.setAdapter(new WallpaperAdapter(appContext, AppPrefs.INSTANCE.getWallpapers()));
            }

            ProgressDialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (JSONException e) {
            ProgressDialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The dialog closes here, and the connection layout offers Retry.
     */
    private static final void onLoadError(WallpaperActivity activity, VolleyError error) {
        ProgressDialog dialog = activity.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        RelativeLayout layout = activity.connectionLayout;
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The load runs asynchronously. On failure the field is cleared and Unity Ads is started as
     * the next source; on success the ad is stored for the next ad-path selection.
     */
    private final void loadAdmobInterstitial() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        InterstitialAd.load(this, AppPrefs.INSTANCE.getAdmobInterstitialId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                WallpaperActivity.this.setInterstitialAd(null);
                WallpaperActivity.this.initUnityAds();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                WallpaperActivity.this.setInterstitialAd(interstitialAd);
            }
        });
        // The dismissal callback clears the field, so once an ad is closed, later ad-path
        // selections fall through to Unity Ads or MoPub until a new AdMob ad loads.
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    WallpaperActivity.this.setInterstitialAd(null);
                }
            });
        }

    }

    /**
     * Each call destroys and replaces the previous instance. Failures are ignored, and a selection
     * uses MoPub only when isReady reports true.
     */
    private final void loadMopubInterstitial() {
        if (this.moPubInterstitial != null) {
            this.moPubInterstitial.destroy();
        }
        this.moPubInterstitial = new MoPubInterstitial(this, AppPrefs.INSTANCE.getMopubAdUnitId());
        MoPubInterstitial interstitial = this.moPubInterstitial;
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                // Reloading first prepares the next MoPub ad. The detail screen opens only here,
                // after dismissal, because the MoPub path in onWallpaperSelected shows the ad
                // without opening it.
                WallpaperActivity.reloadInterstitial(WallpaperActivity.this);
                WallpaperActivity.openDetailAfterAd(WallpaperActivity.this);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            }
        });
        interstitial = this.moPubInterstitial;
        interstitial.load();
    }

    private static final void onRetryClick(WallpaperActivity activity, View view) {
        activity.loadWallpapers();
    }

    /**
     * Saving the position lets onResume scroll back to this entry when the user returns; the same
     * position goes to the detail screen as the "pos" extra.
     */
    private final void openWallpaperDetail() {
        AppPrefs.INSTANCE.setScrollPosition(this.selectedPosition);
        Intent intent = new Intent(this, WallpaperDetailActivity.class);
        intent.putExtra("pos", this.selectedPosition);
        this.startActivity(intent);
    }

    /**
     * Each call replaces the screen's listener, which a Unity Ads error removes as it starts a
     * MoPub load.
     */
    public final void initUnityAds() {
        if (this.unityListener != null) {
            UnityAds.removeListener(this.unityListener);
        }
        this.unityListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
                // Here this is the anonymous listener itself, the same object that unityListener
                // holds.
                UnityAds.removeListener(this);
                WallpaperActivity.reloadInterstitial(WallpaperActivity.this);
            }
        };
        UnityAds.addListener(this.unityListener);
        // The third argument, false, initializes Unity Ads outside test mode; this runs again on
        // each AdMob load failure.
        UnityAds.initialize(this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    // Every second selection shows an interstitial along with the detail screen.
    public void onWallpaperSelected(int pos) {
        this.selectedPosition = pos;
        AppPrefs prefs = AppPrefs.INSTANCE;
        // The click count is kept in AppPrefs, not on this screen. Example: from 1, a selection
        // raises it to 2 and opens the detail; the next selection sees 2, resets it to 1 and takes
        // the ad path.
        if (prefs.getClickCount() == 2) {
            prefs.setClickCount(1);
            // Sources are tried in the order AdMob, Unity Ads, MoPub. With AdMob or Unity Ads the
            // detail screen opens before the ad shows; with MoPub it opens on dismissal; and with
            // no ready ad it opens directly.
            if (this.interstitialAd != null) {
                this.openWallpaperDetail();
                InterstitialAd ad = this.interstitialAd;
                if (ad != null) {
                    ad.show(this);
                }
            } else if (UnityAds.isReady("Interstitial_Android")) {
                this.openWallpaperDetail();
                UnityAds.show(this, "Interstitial_Android");
            } else {
                MoPubInterstitial interstitial = this.moPubInterstitial;
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show();
                } else {
                    this.openWallpaperDetail();
                }
            }

            // A new AdMob load starts after every ad-path selection, whichever source was used.
            this.loadAdmobInterstitial();
        } else {
            prefs.setClickCount(prefs.getClickCount() + 1);
            this.openWallpaperDetail();
        }

    }

    public final void setInterstitialAd(InterstitialAd ad) {
        this.interstitialAd = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wallpaper);

        this.context = this;
        // Reset so that a new screen starts at the top until a selection saves a position.
        AppPrefs.INSTANCE.setScrollPosition(0);
        this.connectionLayout = (RelativeLayout) this.findViewById(R.id.layoutConnection);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.listLatest);
        this.retryText = (TextView) this.findViewById(R.id.txtRetry);
        // Two vertical columns. The span lookup lets each placeholder fill a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2, RecyclerView.VERTICAL, false);
        // The lookup decides the span by position alone, so placeholders fill whole rows only
        // while every seventh position holds one, which holds when the shared list starts empty
        // and the counter starts at 0.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new WallpaperSpanSizeLookup();
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.setLayoutManager(layoutManager);
        }

        list = this.recyclerView;
        if (list != null) {
            list.setItemAnimator(new DefaultItemAnimator());
        }

        this.progressDialog = new ProgressDialog(this.context);
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.setMessage("Loading Data");
        }

        dialog = this.progressDialog;
        if (dialog != null) {
            // The dialog cannot be cancelled, so it stays up until parseWallpapers or onLoadError
            // dismisses it.
            dialog.setCancelable(false);
        }

        TextView retry = this.retryText;
        if (retry != null) {
            retry.setOnClickListener(view -> onRetryClick(this, view));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPrefs prefs = AppPrefs.INSTANCE;
        // More than one entry means an earlier load, possibly from a previous visit, filled the
        // shared list. The grid is then rebuilt from it and scrolled to the saved position without
        // a network call, while an empty or single-entry list triggers a load.
        if (prefs.getWallpapers().size() > 1) {
            RecyclerView list = this.recyclerView;
            if (list != null) {
                Context appContext = this.context;
                list.setAdapter(new WallpaperAdapter(appContext, prefs.getWallpapers()));
            }

            list = this.recyclerView;
            if (list != null) {
                RecyclerView.LayoutManager rowManager = list.getLayoutManager();
                if (rowManager != null) {
                    rowManager.scrollToPosition(prefs.getScrollPosition());
                }
            }
        } else {
            this.loadWallpapers();
        }
    }

    public final void openSearch(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.requestQueue != null) {
            this.requestQueue.stop();
        }
        if (this.unityListener != null) {
            UnityAds.removeListener(this.unityListener);
        }
        // Destroys the current MoPub instance; loadMopubInterstitial already destroys each
        // instance it replaces.
        if (this.moPubInterstitial != null) {
            this.moPubInterstitial.destroy();
        }
    }


}
