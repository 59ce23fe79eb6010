/*
 * Runs a video search screen. Typed or submitted queries are posted to the search endpoint, and
 * each answer rebuilds a two-column grid of videos with an ad row after every six. Tapping a
 * result goes through showNextClick, which counts clicks in AppPrefs and on every second one tries
 * an interstitial from AdMob, then Unity Ads, then MoPub, before or after opening DetailActivity
 * through showNextPage. An AdMob load failure hands over to Unity Ads, a Unity Ads error reloads
 * MoPub, and a MoPub dismissal opens the detail page. onDestroy stops the request queue, removes
 * the Unity listener and destroys the MoPub interstitial.
 */
package com.soltara.malayalamvs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.soltara.malayalamvs.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;

import adapters.VideoAdapter2;

import utils.AppPrefs;
import utils.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchActivity extends AppCompatActivity {
    private String TAG = "SearchActivity";
    private RecyclerView listVideoView;
    private RelativeLayout layoutConnection;
    private RelativeLayout layoutNoData;
    private SearchView relSearch;
    private RelativeLayout layoutNoDataMain;
    private ProgressDialog progressDialog;
    private ArrayList<VideoItem> videoArrayList = new ArrayList<>();
    /**
     * Index into videoArrayList of the last tapped row, set by showNextClick and read by
     * showNextPage. It is kept in a field because the MoPub path opens the page later, from
     * onInterstitialDismissed.
     */
    private int nativeItemPosition;
    /**
     * Count of videos added since the last ad row. Each search answer replaces videoArrayList and
     * starts this count again.
     */
    private int itemPosition;
    /**
     * The loaded AdMob interstitial, or null while none is ready. The load callback sets it, and
     * it is cleared when loading fails or once the ad has been shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The current MoPub interstitial, which loadMopubInterstitial destroys before replacing it.
     */
    private MoPubInterstitial moPubInterstitial;
    /** One queue for all of this screen's searches, stopped when the screen is destroyed. */
    private RequestQueue queue;
    /** This screen's Unity Ads listener, removed again when the screen is destroyed. */
    private IUnityAdsListener unityListener;

    /**
     * Closes the screen, and takes a View so it can serve as a click handler.
     */
    public final void backClick(View v) {
        finish();
    }

    /**
     * Wires the views, the retry link and the query listener, then starts the ad SDKs so an
     * interstitial may be ready by the first tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        layoutConnection = (RelativeLayout) findViewById(R.id.layoutConnection);
        layoutNoData = (RelativeLayout) findViewById(R.id.layoutNorecord);
        layoutNoDataMain = (RelativeLayout) findViewById(R.id.searchVideo);
        listVideoView = (RecyclerView) findViewById(R.id.listLatest);
        TextView txtRetryConnection = (TextView) findViewById(R.id.txtRetry);
        // Retry repeats the search with the query still in the box. relSearch is assigned further
        // down in onCreate, before any tap can reach this.
        txtRetryConnection.setOnClickListener(v -> getNewVideos(relSearch.getQuery().toString()));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_data));
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
        }
        // The grid has two columns, and SearchGridSpanLookup widens every seventh position. That
        // matches the ad row added after each six videos (positions 6, 13, 20…), so each ad fills
        // a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new SearchGridSpanLookup());
        if (listVideoView != null) {
            listVideoView.setLayoutManager(layoutManager);
        }
        if (listVideoView != null) {
            listVideoView.setItemAnimator(new DefaultItemAnimator());
        }
        relSearch = (SearchView) findViewById(R.id.searchView);
        if (relSearch != null) {
            // Shows the search field already expanded rather than as an icon.
            relSearch.onActionViewExpanded();
        }
        if (relSearch != null) {
            relSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    getNewVideos(query);
                    // Returning false leaves the SearchView's own submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only text longer than three characters searches while typing, so "song" (4)
                    // searches but "son" (3) does not. Each such keystroke starts a separate
                    // request.
                    if (newText.length() > 3) {
                        getNewVideos(newText);
                    }
                    return false;
                }
            });
        }
        // MoPub and Unity Ads are started before the first AdMob load.
        loadMopub();
        loadAdmobInterstitial();
    }

    /**
     * Hides both no-record layouts, then either posts the query or, with no network, only shows
     * the connection layout. Each answer clears and rebuilds videoArrayList on the Volley
     * listener, so when several searches are queued, the last answer handled decides what the grid
     * shows.
     */
    private void getNewVideos(String valSearch) {
        if (layoutNoData != null) {
            layoutNoData.setVisibility(View.GONE);
        }
        if (layoutNoDataMain != null) {
            layoutNoDataMain.setVisibility(View.GONE);
        }
        if (AppPrefs.INSTANCE.isNetworkAvailable(SearchActivity.this)) {
            if (layoutConnection != null) {
                layoutConnection.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The endpoint, category and token come from AppPrefs, and the map becomes the form
            // body sent by SearchRequest.
            String postUrl = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getSearchPath();
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            dataMap.put("search_name", valSearch);
            dataMap.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());
            SearchRequest latestApiRequest = new SearchRequest(postUrl, dataMap, response -> {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    videoArrayList.clear();
                    itemPosition = 0;
                    // The shown grid reads this list: it is told, so no row of the last answer
                    // stays tappable under the no-record or connection layout.
                    if (listVideoView != null && listVideoView.getAdapter() != null) {
                        listVideoView.getAdapter().notifyDataSetChanged();
                    }
                    // Worked example: 13 results give V1–V6, ad, V7–V12, ad, V13, which is 15
                    // items. Exactly 6 results end with an ad row.
                    int i = 0;
                    int length = jsonArray.length();
                    while (i < length) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoItem videoItem = new VideoItem();
                        videoItem.setVideoId(jsonObject.getString("video_id"));
                        videoItem.setTitle(jsonObject.getString("video_disp_name"));
                        videoItem.setThumbnail(jsonObject.getString("video_thumbnail"));
                        videoItem.setUrl(jsonObject.getString("video_name"));
                        videoItem.setUserView(jsonObject.getString("user_view"));
                        videoItem.setUserDownload(jsonObject.getString("user_download"));
                        // Type 1 marks a video, and the ad rows below use type 2.
                        videoItem.setType(1);
                        videoArrayList.add(videoItem);
                        // an ad row follows every six videos
                        if (++itemPosition == 6) {
                            VideoItem nativeAdview = new VideoItem();
                            nativeAdview.setType(2);
                            videoArrayList.add(nativeAdview);
                            itemPosition = 0;
                        }
                        i++;
                    }
                    // Any result adds at least one item, so an empty list means the server
                    // returned no videos.
                    if (videoArrayList.size() > 0) {
                        VideoAdapter2 videoAdapter = new VideoAdapter2(SearchActivity.this, videoArrayList, SearchActivity.this);
                        if (listVideoView != null) {
                            listVideoView.setAdapter(videoAdapter);
                        }
                    } else {
                        if (layoutNoData != null) {
                            layoutNoData.setVisibility(View.VISIBLE);
                        }
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A malformed response still closes the dialog so the screen does not stay
                    // blocked, and shows the connection layout, whose Retry searches again.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (layoutConnection != null) {
                        layoutConnection.setVisibility(View.VISIBLE);
                    }
                }
            }, error -> {
                // A network error also closes the dialog and offers Retry.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (layoutConnection != null) {
                    layoutConnection.setVisibility(View.VISIBLE);
                }
            });
            // Caching is off, so a repeated query is sent to the server again.
            latestApiRequest.setShouldCache(false);
            // The queue is created only on the first search and reused afterwards.
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            queue.add(latestApiRequest);
        } else {
            if (layoutConnection != null) {
                layoutConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads asynchronously, so mInterstitialAd is set only once onAdLoaded runs, while a failure
     * clears it and hands over to Unity Ads. showNextClick calls this again after each ad attempt
     * so a fresh ad is loading for the next one.
     */
    private void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                AppPrefs.INSTANCE.getAdmobInterstitialId(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        mInterstitialAd = null;
                        showUnityAd();
                    }
                });
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once shown, so showNextClick will not show the same ad twice and
                    // falls to the other networks until a new load succeeds.
                    mInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Initializes MoPub, whose completion listener loads the first MoPub interstitial, and starts
     * Unity Ads with test mode off.
     */
    private void loadMopub() {
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(AppPrefs.INSTANCE.getMopubAdUnitId())
                .build();
        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());
        UnityAds.initialize(this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    private SdkInitializationListener initSdkListener() {
        return () -> loadMopubInterstitial();
    }

    /**
     * Replaces any earlier interstitial with a new one and starts loading it. It runs after SDK
     * init, after a Unity Ads error and after each dismissal, which keeps one loading or ready in
     * reserve.
     */
    private void loadMopubInterstitial() {
        if (moPubInterstitial != null) {
            moPubInterstitial.destroy();
        }
        moPubInterstitial = new MoPubInterstitial(this, AppPrefs.INSTANCE.getMopubInterstitialId());
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Reloads first, then opens the detail page the tap asked for. On the MoPub path,
                // showNextClick does not call showNextPage itself and leaves it to this point.
                loadMopubInterstitial();
                showNextPage();
            }
        });
        moPubInterstitial.load();
    }

    /**
     * Called when AdMob fails to load. It registers a listener and re-initializes Unity Ads, and
     * on a Unity error it falls back to loading MoPub.
     */
    public final void showUnityAd() {
        // One listener a screen: the one of an earlier call is dropped first.
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
        unityListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
            }

            @Override
            public void onUnityAdsStart(String s) {
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // The listener removes itself, so a later Unity error does not reload MoPub again.
                UnityAds.removeListener(this);
                loadMopubInterstitial();
            }
        };
        UnityAds.addListener(unityListener);
        UnityAds.initialize(this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    /**
     * Saves the whole list and the tapped index in AppPrefs and passes the tapped item's fields as
     * extras. nativeItemPosition must be a valid index into videoArrayList, which holds the ad
     * rows too, so grid positions and list indexes match.
     */
    private void showNextPage() {
        AppPrefs.INSTANCE.setScrollPosition(nativeItemPosition);
        AppPrefs.INSTANCE.setFeedVideos(videoArrayList);
        Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
        intent.putExtra("position", nativeItemPosition);
        intent.putExtra("VideoLink", videoArrayList.get(nativeItemPosition).getUrl());
        intent.putExtra("VideoName", videoArrayList.get(nativeItemPosition).getTitle());
        intent.putExtra("view", videoArrayList.get(nativeItemPosition).getUserView());
        intent.putExtra("download", videoArrayList.get(nativeItemPosition).getUserDownload());
        intent.putExtra("videoId", videoArrayList.get(nativeItemPosition).getVideoId());
        startActivity(intent);
    }

    /**
     * The click count lives in AppPrefs. A count of 2 resets to 1 and tries an ad, and any other
     * value is incremented and the page opens directly. Starting at 1, the first tap opens
     * directly (count becomes 2) and the second tries an ad (count back to 1).
     */
    public void showNextClick(int position) {
        nativeItemPosition = position;
        // an interstitial is tried on every second click
        if (AppPrefs.INSTANCE.getClickCount() == 2) {
            AppPrefs.INSTANCE.setClickCount(1);
            if (mInterstitialAd != null) {
                // With AdMob or Unity the detail page opens first and the ad shows over it. With
                // MoPub, the page waits for onInterstitialDismissed.
                showNextPage();
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(SearchActivity.this);
                }
            } else {
                if (UnityAds.isReady("Interstitial_Android")) {
                    showNextPage();
                    UnityAds.show(this, "Interstitial_Android");
                } else {
                    if (moPubInterstitial != null && moPubInterstitial.isReady()) {
                        moPubInterstitial.show();
                    } else {
                        showNextPage();
                    }
                }
            }
            // Starts the next AdMob load after every ad attempt, whichever network served it.
            loadAdmobInterstitial();
        } else {
            AppPrefs.INSTANCE.setClickCount(AppPrefs.INSTANCE.getClickCount() + 1);
            showNextPage();
        }
    }

    /**
     * Lets other code replace or clear the AdMob ad this screen will try next.
     */
    public final void setMInterstitialAd(InterstitialAd interstitialAd) {
        mInterstitialAd = interstitialAd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
        // Destroying the interstitial here matches loadMopubInterstitial, which destroys each
        // earlier one before creating the next.
        if (moPubInterstitial != null) {
            moPubInterstitial.destroy();
        }
    }
}
