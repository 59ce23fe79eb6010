/*
 * Shows a paged two-column grid of videos fetched with Volley into the shared AppPrefs video list,
 * and opens DetailActivity when a video is clicked, sometimes showing an interstitial ad first.
 * onCreateView builds the grid, the scroll listener and the ad SDKs; onResume then either reuses
 * the list already held in AppPrefs or loads page one. Scrolling to the end calls loadNextPage,
 * and both loaders share pageNumber, itemNo and isLoading. Ads are tried in the order AdMob,
 * Unity, MoPub, and a failed AdMob load sets up Unity, whose errors fall back to MoPub. onDestroy
 * stops the request queue and releases the Unity listener and MoPub interstitial.
 */
package app.ui.latest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.VideoAdapter2;

import com.android.volley.Request;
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
import com.soltara.malayalamvs.activity.DetailActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import utils.AppPrefs;
import utils.VideoItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LatestVideosFragment extends Fragment {

    /**
     * Emptied through clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private Activity activity;
    /**
     * The loaded AdMob ad, set only by the load callback; null before a load succeeds, after a
     * failed load, or after dismissal. onVideoClick tries it first.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced by each loadMopubInterstitial call; onVideoClick shows it only when isReady().
     */
    private MoPubInterstitial mopubInterstitial;
    /** One queue for this tab's page loads, stopped when the fragment is destroyed. */
    private RequestQueue queue;
    /** This tab's Unity Ads listener, removed again when the fragment is destroyed. */
    private IUnityAdsListener unityListener;
    /**
     * Non-cancelable dialog shown while a page request is in flight and dismissed in every
     * response and error path.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout connectionLayout;
    private TextView retryText;
    private VideoAdapter2 adapter;
    /**
     * Sent as page_no. It starts at 1 and grows only after a parsed response, so a failed or
     * unparsable request leaves the same page to be asked for again.
     */
    private int pageNumber = 1;
    /**
     * True means another page may be requested. It is cleared before loadNextPage so later scroll
     * events send no duplicate request, and set true again after a parsed response or a failed
     * request.
     */
    private boolean isLoading = true;
    /**
     * Scroll snapshot taken on each downward scroll and used only for the end-of-list test.
     */
    private int firstVisibleItem;
    private int visibleCount;
    private int totalItemCount;
    /**
     * Counts videos since the last filler item and carries over between pages, so fillers stay six
     * videos apart across page edges. Example: a page of 10 adds a filler after the 6th and ends
     * at 4; the 2nd video of the next page brings it to 6 and adds another.
     */
    private int itemNo = 0;
    /**
     * Last clicked position, read by openDetail, which may run later from the MoPub dismissal
     * callback.
     */
    private int selectedPosition;

    @Override
    public void onResume() {
        super.onResume();
        // More than one item means the list survived from an earlier view, so it is shown again
        // instead of fetched; a list with one item or none goes to loadFirstPage, which appends to
        // it.
        if (AppPrefs.INSTANCE.getVideoList().size() > 1) {
            if (recyclerView != null) {
                // A new adapter over the shared list, because this view's RecyclerView may be
                // fresh.
                adapter = new VideoAdapter2(context, AppPrefs.INSTANCE.getVideoList(), this);
                recyclerView.setAdapter(adapter);
            }
            if (recyclerView != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // lastPosition is set by openDetail, so coming back from a detail screen
                    // returns to the clicked item.
                    layoutManager.scrollToPosition(AppPrefs.INSTANCE.getLastPosition());
                }
            }

        } else {
            loadFirstPage();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        context = getActivity();
        activity = getActivity();
        // Reset so the onResume that follows this view's creation scrolls to the top, not to a
        // position from an earlier view.
        AppPrefs.INSTANCE.setLastPosition(0);
        connectionLayout = view.findViewById(R.id.layoutConnection);
        recyclerView = view.findViewById(R.id.listLatest);
        retryText = view.findViewById(R.id.txtRetry);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // With a filler after every six videos, a list built from empty puts fillers at positions
        // 6, 13, 20, exactly where the lookup gives two spans, so each filler fills a row.
        layoutManager.setSpanSizeLookup(new LatestSpanSizeLookup());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls are checked, so scrolling up never starts a page load.
                    if (dy > 0) {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.getItemCount();
                        visibleCount = layoutManager.getChildCount();

                        if (isLoading) {
                            // End of list reached when the visible range touches the last item.
                            // Example: first visible 18, 6 visible, 24 total gives 24 >= 24, so
                            // the next page is requested.
                            if (firstVisibleItem
                                    + visibleCount >= totalItemCount) {
                                isLoading = false;
                                loadNextPage();
                            }
                        }
                    }
                }
            });
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.loading_data));
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
        }

        if (retryText != null) {
            // Retry asks for page pageNumber again, which stays unchanged after a failed first
            // load.
            retryText.setOnClickListener(v -> loadFirstPage());
        }

        // MoPub and Unity start here while the AdMob load runs at the same time; their callbacks
        // arrive later on their own.
        initAds();
        loadAdMobInterstitial();

        return view;
    }

    private void loadFirstPage() {
        // When offline, only the connection layout is shown; nothing is requested and no state
        // changes.
        if (AppPrefs.INSTANCE.isNetworkAvailable(context)) {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }

            String finalUrl = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getVideoListPath();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            params.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());
            params.put("pagination", "yes");
            params.put("page_no", String.valueOf(pageNumber));
            // The listener receives the parsed JSON body; its "data" array holds one object per
            // video.
            Request<JSONObject> request = new FirstPageRequest(
                    finalUrl,
                    params,
                    response -> {
                        // Each video needs all six string keys; a missing key throws JSONException
                        // and ends the loop, leaving the items added so far in the list while
                        // pageNumber and the adapter are left as they were.
                        try {
                            JSONArray array = response.getJSONArray("data");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VideoItem item = new VideoItem();
                                item.setVideoId(jsonObject.getString("video_id"));
                                item.setTitle(jsonObject.getString("video_disp_name"));
                                item.setThumbnail(jsonObject.getString("video_thumbnail"));
                                item.setUrl(jsonObject.getString("video_name"));
                                item.setUserView(jsonObject.getString("user_view"));
                                item.setUserDownload(jsonObject.getString("user_download"));
                                item.setType(1);
                                AppPrefs.INSTANCE.getVideoList().add(item);
                                itemNo += 1;
                                // Every sixth video is followed by an empty item of view type 2
                                if (itemNo == 6) {
                                    VideoItem item2 = new VideoItem();
                                    item2.setType(2);
                                    AppPrefs.INSTANCE.getVideoList().add(item2);
                                    itemNo = 0;
                                }
                            }

                            // The first page replaces the adapter with one over the whole shared
                            // list, where loadNextPage only notifies the existing one.
                            adapter = new VideoAdapter2(context, AppPrefs.INSTANCE.getVideoList(), this);
                            if (recyclerView != null) {
                                recyclerView.setAdapter(adapter);
                            }
                            pageNumber += 1;
                            isLoading = true;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    },
                    error -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Showing the connection layout makes the retry text reachable; isLoading
                        // is not changed here.
                        if (connectionLayout != null) {
                            connectionLayout.setVisibility(View.VISIBLE);
                        }
                    }
            );
            // Each page must come from the network, so Volley is told not to store the response in
            // its cache.
            request.setShouldCache(false);
            // Created once and reused by both loaders.
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            queue.add(request);
        } else {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadNextPage() {
        if (AppPrefs.INSTANCE.isNetworkAvailable(context)) {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }

            final String finalUrl = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getVideoListPath();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            params.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());
            params.put("pagination", "yes");
            params.put("page_no", String.valueOf(pageNumber));
            // Same parameters as the first page except that page_no now holds the advanced
            // pageNumber.
            Request<JSONObject> request = new NextPageRequest(
                    finalUrl,
                    params,
                    response -> {
                        // On JSONException isLoading stays false, so later scrolls request no
                        // further pages.
                        try {
                            JSONArray array = response.getJSONArray("data");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VideoItem item = new VideoItem();
                                item.setVideoId(jsonObject.getString("video_id"));
                                item.setTitle(jsonObject.getString("video_disp_name"));
                                item.setThumbnail(jsonObject.getString("video_thumbnail"));
                                item.setUrl(jsonObject.getString("video_name"));
                                item.setUserView(jsonObject.getString("user_view"));
                                item.setUserDownload(jsonObject.getString("user_download"));
                                item.setType(1);
                                AppPrefs.INSTANCE.getVideoList().add(item);
                                itemNo += 1;
                                // Every sixth video is followed by an empty item of view type 2
                                if (itemNo == 6) {
                                    VideoItem item2 = new VideoItem();
                                    item2.setType(2);
                                    AppPrefs.INSTANCE.getVideoList().add(item2);
                                    itemNo = 0;
                                }
                            }
                            // The appended items are in the shared list the adapter was built
                            // over; notifyDataSetChanged redraws it. With no adapter yet, the
                            // items are added but not shown.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            pageNumber += 1;
                            isLoading = true;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    },
                    error -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Re-armed so the next downward scroll to the end asks for the same page
                        // again.
                        isLoading = true;
                    }
            );
            request.setShouldCache(false);
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            queue.add(request);
        } else {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.VISIBLE);
            }
            // Offline: the connection layout is shown and loading is re-armed, so a later scroll
            // tries again.
            isLoading = true;
        }
    }

    //Initialize Ads
    private void initAds() {
        // Once MoPub reports the SDK ready, createSdkInitListener's callback loads the first MoPub
        // interstitial.
        MoPub.initializeSdk(context,
                new SdkConfiguration.Builder(AppPrefs.INSTANCE.getMopubAdUnitId()).build(),
                createSdkInitListener());
        // The false argument is Unity's test-mode flag.
        UnityAds.initialize(context, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    private SdkInitializationListener createSdkInitListener() {
        return () -> loadMopubInterstitial();
    }

    //Load AdMob Interstitial Ad
    private void loadAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; the callback fills interstitialAd, or on failure clears it and
        // sets up Unity as the next source.
        InterstitialAd.load(context, AppPrefs.INSTANCE.getAdmobInterstitialId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                initUnityAds();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing it makes onVideoClick fall through to Unity or MoPub until a new
                    // AdMob ad has loaded.
                    interstitialAd = null;
                }
            });
        }
    }

    //Load Mopub Interstitial Ad
    private void loadMopubInterstitial() {
        // A new interstitial is made and loaded after every dismissal; the old one is destroyed.
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
        // requireActivity throws IllegalStateException if the fragment is not attached when this
        // runs, for example from the SDK init callback.
        mopubInterstitial = new MoPubInterstitial(requireActivity(), AppPrefs.INSTANCE.getMopubInterstitialId());
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                // The MoPub branch of onVideoClick shows the ad without opening the detail screen,
                // so it is opened here after the ad closes, then a fresh ad is loaded.
                openDetail();
                loadMopubInterstitial();
            }
        });
        mopubInterstitial.load();
    }

    //Registers the Unity Ads listener and initializes Unity Ads
    public final void initUnityAds() {
        // One listener a tab: the one of an earlier call is dropped first.
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
        // Only errors are handled: the listener removes itself and hands over to MoPub.
        unityListener = new IUnityAdsListener() {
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
                UnityAds.removeListener(this);
                loadMopubInterstitial();
            }
        };
        UnityAds.addListener(unityListener);

        // Called from the AdMob failure callback, so Unity is initialized again after initAds
        // already did so.
        UnityAds.initialize(context, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    public final boolean isLoading() {
        return isLoading;
    }

    public final void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Lets outside code replace or clear the ad that onVideoClick tries first.
     */
    public final void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Shows an ad on every adInterval-th click counted in AppPrefs and otherwise opens the detail
     * screen directly.
     */
    public void onVideoClick(int position) {
        selectedPosition = position;
        // Example with adInterval 3 and clickCount 1: clicks make it 2, then 3, each opening the
        // detail; the next click matches, resets to 1 and goes to the ad path, so an ad comes
        // every third click.
        if (AppPrefs.INSTANCE.getClickCount() == AppPrefs.INSTANCE.getAdInterval()) {
            AppPrefs.INSTANCE.setClickCount(1);
            if (interstitialAd != null) {
                // AdMob and Unity ads are shown right after the detail screen starts; MoPub
                // instead opens it in its dismissal callback.
                openDetail();
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
            } else {
                if (UnityAds.isReady("Interstitial_Android")) {
                    openDetail();
                    UnityAds.show(activity, "Interstitial_Android");
                } else {
                    // If no ad is ready from any of the three sources, the click just opens the
                    // detail screen.
                    if (mopubInterstitial != null && mopubInterstitial.isReady()) {
                        mopubInterstitial.show();
                    } else {
                        openDetail();
                    }
                }
            }

            // Every ad-path click starts a new AdMob load, whichever source was used.
            loadAdMobInterstitial();
        } else {
            AppPrefs.INSTANCE.setClickCount(AppPrefs.INSTANCE.getClickCount() + 1);
            openDetail();
        }
    }

    /**
     * Saves selectedPosition so onResume can restore it, then starts DetailActivity with that item's
     * fields.
     */
    private void openDetail() {
        AppPrefs.INSTANCE.setLastPosition(selectedPosition);
        // The detail screen gets the whole list through feedVideos as well as the single item's
        // fields below.
        AppPrefs.INSTANCE.setFeedVideos(AppPrefs.INSTANCE.getVideoList());
        Intent i = new Intent(context, DetailActivity.class);
        i.putExtra("position", selectedPosition);
        // selectedPosition must be a valid index in the shared list, or get throws
        // IndexOutOfBoundsException.
        i.putExtra("VideoLink", AppPrefs.INSTANCE.getVideoList().get(selectedPosition).getUrl());
        i.putExtra("VideoName", AppPrefs.INSTANCE.getVideoList().get(selectedPosition).getTitle());
        i.putExtra("view", AppPrefs.INSTANCE.getVideoList().get(selectedPosition).getUserView());
        i.putExtra("download", AppPrefs.INSTANCE.getVideoList().get(selectedPosition).getUserDownload());
        i.putExtra("videoId", AppPrefs.INSTANCE.getVideoList().get(selectedPosition).getVideoId());
        if (context != null) {
            context.startActivity(i);
        }
    }
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the view being destroyed, so they are dropped with it.
        clearViewCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stops the shared queue's dispatchers so no more page requests are processed for this
            // fragment.
            queue.stop();
        }
        if (unityListener != null) {
            // The listener is registered with UnityAds itself, which outlives this fragment, so it
            // must be removed here.
            UnityAds.removeListener(unityListener);
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }
}
