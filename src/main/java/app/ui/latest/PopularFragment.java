/*
 * Shows the most-downloaded videos of one category in a two-column grid, loading pages from a POST
 * endpoint and placing interstitial ads before some detail screens. loadVideos fetches a page into
 * a fresh adapter. It runs from onResume when the shared list in AppPrefs holds at most one item,
 * or from the retry text. The scroll listener calls loadNextPage, which appends to the same list.
 * Both step pages and place ad rows through pageNumber, itemsSinceAd and isLoading.
 * onVideoSelected counts taps in AppPrefs; on the interval tap it tries AdMob, then Unity Ads,
 * then MoPub before opening DetailActivity1, and a failed AdMob load falls back to Unity Ads,
 * whose errors fall back to MoPub.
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
import com.soltara.malayalamvs.activity.DetailActivity1;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPrefs;
import utils.VideoItem;

public final class PopularFragment extends Fragment {

    private TextView retryView;
    private ProgressDialog progressDialog;
    /**
     * Refreshed from the layout manager on each downward scroll and read only by the end-of-list
     * check in onScrolled.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Sent as page_no. It starts at 1 and rises by one only after a page parses, so a failed
     * request asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * Counts videos added since the last ad row and carries across pages. A page of 10 leaves it
     * at 4 after one ad, so a following page of 4 gets its ad after its second video.
     */
    private int itemsSinceAd = 0;
    // true while another page may be requested
    private boolean isLoading = true;
    private Context context;
    private Activity activity;
    private RelativeLayout connectionLayout;
    private RecyclerView recyclerView;
    private VideoAdapter2 adapter;
    /**
     * Index of the tapped item, kept in a field so the MoPub dismissal callback can still open the
     * right detail screen after the ad closes.
     */
    private int selectedPosition;

    /**
     * Null when no AdMob ad has loaded, a load failed or the dismissal callback cleared it;
     * onVideoSelected tries it first.
     */
    private InterstitialAd adMobInterstitial;
    /**
     * Rebuilt by each loadMoPubInterstitial call and shown only when isReady reports a loaded ad.
     */
    private MoPubInterstitial mopubInterstitial;
    /** One queue for this tab's page loads, stopped when the fragment is destroyed. */
    private RequestQueue queue;
    /** This tab's Unity Ads listener, removed again when the fragment is destroyed. */
    private IUnityAdsListener unityListener;

    /**
     * Loads asynchronously: onAdLoaded stores the ad, while onAdFailedToLoad clears it and falls
     * back to Unity Ads.
     */
    private void loadAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, AppPrefs.INSTANCE.getAdmobInterstitialId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                setAdMobInterstitial(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                setAdMobInterstitial(null);
                loadUnityAds();
            }
        });
        // Attaches the listener only if an ad from an earlier load is already held; its dismissal callback
        // clears the field, so onVideoSelected moves on to the next ad source.
        if (adMobInterstitial != null) {
            adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) { /* No-op */ }
                @Override
                public void onAdShowedFullScreenContent() { /* No-op */ }
                @Override
                public void onAdDismissedFullScreenContent() {
                    setAdMobInterstitial(null);
                }
            });
        }
    }

    /**
     * Starts the MoPub SDK, whose completion listener loads the first MoPub interstitial, and
     * starts Unity Ads with test mode off.
     */
    private void initializeAds() {
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(AppPrefs.INSTANCE.getMopubAdUnitId());
        MoPub.initializeSdk(context, configBuilder.build(), createSdkInitListener());
        UnityAds.initialize(context, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    private SdkInitializationListener createSdkInitListener() {
        return () -> loadMoPubInterstitial();
    }

    /**
     * Destroys any earlier MoPub ad before building a new one, so only one is held.
     * requireActivity throws when the fragment is detached, and this also runs from SDK and
     * dismissal callbacks.
     */
    private void loadMoPubInterstitial() {
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
        mopubInterstitial = new MoPubInterstitial(requireActivity(), AppPrefs.INSTANCE.getMopubInterstitialId());
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) { /* No-op */ }
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) { /* No-op */ }
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) { /* No-op */ }
            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) { /* No-op */ }
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // For MoPub the detail screen opens only here, since onVideoSelected does not open
                // it before show(). A fresh ad is then loaded for the next ad turn.
                startDetailActivity();
                loadMoPubInterstitial();
            }
        });
        mopubInterstitial.load();
    }

    /**
     * Called when an AdMob load fails: registers a listener that, on a Unity Ads error,
     * unregisters itself and loads a MoPub interstitial, then initializes Unity Ads again.
     */
    public void loadUnityAds() {
        // One listener a tab: the one of an earlier call is dropped first.
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
        unityListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) { /* No-op */ }

            @Override
            public void onUnityAdsStart(String placementId) { /* No-op */ }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) { /* No-op */ }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                // Unregistering first means later Unity errors no longer reach this listener and
                // start further MoPub loads.
                UnityAds.removeListener(this);
                loadMoPubInterstitial();
            }
        };
        UnityAds.addListener(unityListener);
        UnityAds.initialize(context, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        context = getActivity();
        activity = getActivity();
        // Resets the stored scroll position, so a newly created view starts at the top until
        // startDetailActivity stores a tapped position.
        AppPrefs.INSTANCE.setScrollPosition(0);
        connectionLayout = rootView.findViewById(R.id.layoutConnection);
        recyclerView = rootView.findViewById(R.id.listPopular);
        retryView = rootView.findViewById(R.id.txtRetry);

        // Two columns. PopularSpanSizeLookup gives every seventh position both columns, which
        // matches the ad row added after each sixth video when the list starts empty: videos at 0
        // to 5, ad at 6, and (6 + 1) % 7 == 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new PopularSpanSizeLookup());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        visibleItemCount = gridLayoutManager.getChildCount();
                        totalItemCount = gridLayoutManager.getItemCount();
                        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                        // Fires when the last visible row reaches the end, e.g. 4 visible + first
                        // 16 >= 20 total. isLoading is cleared first so repeated scroll events
                        // send no duplicate requests. It is set again when a page parses or its
                        // request fails, so a failed page is asked for again on the next scroll.
                        if (isLoading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            isLoading = false;
                            loadNextPage();
                        }
                    }
                }
            });
        }

        // Not cancelable, so every response and error path below dismisses it itself.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.loading_data));
        progressDialog.setCancelable(false);

        if (retryView != null) {
            // Retry re-requests the current pageNumber through the first-page path, which replaces
            // the adapter.
            retryView.setOnClickListener(view -> loadVideos());
        }

        // Starts all three ad networks and asks for an AdMob ad right away, so an ad may be ready
        // by the first interval tap.
        initializeAds();
        loadAdMobInterstitial();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list lives in AppPrefs and outlives this view. With more than one item it is shown
        // again and scrolled to the last opened item; with 0 or 1 item a page is fetched.
        if (AppPrefs.INSTANCE.getPopularVideoList().size() > 1) {
            if (recyclerView != null) {
                adapter = new VideoAdapter2(context, AppPrefs.INSTANCE.getPopularVideoList(), this);
                recyclerView.setAdapter(adapter);
            }
            if (recyclerView != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(AppPrefs.INSTANCE.getScrollPosition());
                }
            }
        } else {
            loadVideos();
        }
    }

    /**
     * Fetches a page and shows it through a new adapter; used at start and for retry. Without a
     * network only the connection layout is shown.
     */
    private void loadVideos() {
        if (AppPrefs.INSTANCE.isNetworkAvailable(context)) {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
            String url = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getVideoListPath();
            HashMap<String, String> params = new HashMap<>();
            params.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            params.put("most_download", "1");
            params.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());
            params.put("pagination", "yes");
            // The page comes from pageNumber, not a fixed 1, so a retry after later pages asks for
            // the next unloaded page.
            params.put("page_no", String.valueOf(pageNumber));

            PopularRetryRequest request = new PopularRetryRequest(url, params,
                    response -> {
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                VideoItem item = new VideoItem();
                                item.setVideoId(data.getString("video_id"));
                                item.setTitle(data.getString("video_disp_name"));
                                item.setThumbnail(data.getString("video_thumbnail"));
                                item.setUrl(data.getString("video_name"));
                                item.setUserView(data.getString("user_view"));
                                item.setUserDownload(data.getString("user_download"));
                                item.setType(1);
                                // Appends to the shared list, so items from earlier pages and
                                // earlier views stay and the new page follows them.
                                AppPrefs.INSTANCE.getPopularVideoList().add(item);

                                // every sixth video is followed by an ad slot
                                itemsSinceAd++;
                                if (itemsSinceAd == 6) {
                                    VideoItem adItem = new VideoItem();
                                    adItem.setType(2);
                                    AppPrefs.INSTANCE.getPopularVideoList().add(adItem);
                                    itemsSinceAd = 0;
                                }
                            }
                            // A new adapter over the whole shared list replaces the old one, so
                            // the grid rebinds from the start.
                            adapter = new VideoAdapter2(context, AppPrefs.INSTANCE.getPopularVideoList(), this);
                            if (recyclerView != null) {
                                recyclerView.setAdapter(adapter);
                            }
                            pageNumber++;
                            // Re-arms the scroll trigger for the next page.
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
                        if (connectionLayout != null) {
                            connectionLayout.setVisibility(View.VISIBLE);
                        }
                    });
            // Caching is off, so each page comes from the server.
            request.setShouldCache(false);
            // The queue is created lazily and reused for later pages; onDestroy stops it.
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

    /**
     * Fetches the next page for the scroll listener and appends it to the list the current adapter
     * already shows. The no-network path and the error path set isLoading back to true, so a later
     * scroll asks for the same page again.
     */
    private void loadNextPage() {
        if (AppPrefs.INSTANCE.isNetworkAvailable(context)) {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.GONE);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
            String url = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getVideoListPath();
            HashMap<String, String> params = new HashMap<>();
            params.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            params.put("most_download", "1");
            params.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());
            params.put("pagination", "yes");
            params.put("page_no", String.valueOf(pageNumber));

            PopularRequest request = new PopularRequest(url, params,
                    response -> {
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                VideoItem item = new VideoItem();
                                item.setVideoId(data.getString("video_id"));
                                item.setTitle(data.getString("video_disp_name"));
                                item.setThumbnail(data.getString("video_thumbnail"));
                                item.setUrl(data.getString("video_name"));
                                item.setUserView(data.getString("user_view"));
                                item.setUserDownload(data.getString("user_download"));
                                item.setType(1);
                                AppPrefs.INSTANCE.getPopularVideoList().add(item);

                                // every sixth video is followed by an ad slot
                                itemsSinceAd++;
                                if (itemsSinceAd == 6) {
                                    VideoItem adItem = new VideoItem();
                                    adItem.setType(2);
                                    AppPrefs.INSTANCE.getPopularVideoList().add(adItem);
                                    itemsSinceAd = 0;
                                }
                            }
                            // The adapter holds the shared list, so a change notice is enough. If
                            // no adapter was set yet, nothing is redrawn.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            pageNumber++;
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
                        // Unlike the first-page path, no connection layout is shown here.
                        // Re-arming lets the next scroll retry the same page.
                        isLoading = true;
                    });
            request.setShouldCache(false);
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            queue.add(request);
        } else {
            if (connectionLayout != null) {
                connectionLayout.setVisibility(View.VISIBLE);
            }
            isLoading = true;
        }
    }

    /**
     * The tap count in AppPrefs decides whether an ad comes first. With an interval of 3 and a
     * count of 1, two taps raise it to 3 and open the detail screen directly. The third tap takes
     * the ad path and resets the count to 1.
     */
    public void onVideoSelected(int position) {
        selectedPosition = position;
        if (AppPrefs.INSTANCE.getClickCount() == AppPrefs.INSTANCE.getAdInterval()) {
            AppPrefs.INSTANCE.setClickCount(1);
            // For AdMob and Unity the detail screen is started before the ad is shown; for MoPub
            // it is started from onInterstitialDismissed.
            if (adMobInterstitial != null) {
                startDetailActivity();
                adMobInterstitial.show(activity);
            } else if (UnityAds.isReady("Interstitial_Android")) {
                startDetailActivity();
                UnityAds.show(activity, "Interstitial_Android");
            } else if (mopubInterstitial != null && mopubInterstitial.isReady()) {
                mopubInterstitial.show();
            } else {
                // No network has an ad ready, so the detail screen opens without one.
                startDetailActivity();
            }
            // Asks AdMob for a new ad after every ad turn, whichever network was used.
            loadAdMobInterstitial();
        } else {
            AppPrefs.INSTANCE.setClickCount(AppPrefs.INSTANCE.getClickCount() + 1);
            startDetailActivity();
        }
    }

    /**
     * Stores the tapped position so onResume scrolls back to it, then passes the item's fields to
     * DetailActivity1. selectedPosition must index the shared list, or get throws.
     */
    private void startDetailActivity() {
        AppPrefs.INSTANCE.setScrollPosition(selectedPosition);
        Intent intent = new Intent(context, DetailActivity1.class);
        intent.putExtra("position", selectedPosition);
        intent.putExtra("VideoLink", AppPrefs.INSTANCE.getPopularVideoList().get(selectedPosition).getUrl());
        intent.putExtra("VideoName", AppPrefs.INSTANCE.getPopularVideoList().get(selectedPosition).getTitle());
        intent.putExtra("view", AppPrefs.INSTANCE.getPopularVideoList().get(selectedPosition).getUserView());
        intent.putExtra("download", AppPrefs.INSTANCE.getPopularVideoList().get(selectedPosition).getUserDownload());
        intent.putExtra("videoId", AppPrefs.INSTANCE.getPopularVideoList().get(selectedPosition).getVideoId());
        if (context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * True means the scroll listener may request another page.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Set from the AdMob load and dismissal callbacks; null means onVideoSelected skips AdMob.
     */
    public void setAdMobInterstitial(InterstitialAd interstitial) {
        adMobInterstitial = interstitial;
    }

    /**
     * Cleared whenever the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Releases what this fragment registered: the request queue, its own Unity Ads listener and
     * the MoPub ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }
}
