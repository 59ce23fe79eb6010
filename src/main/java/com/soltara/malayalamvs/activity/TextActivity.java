/*
 * Shows a one-column list of text messages fetched from the server, with ad placeholders mixed in,
 * and opens a detail screen for the tapped item. loadTexts posts the category and token, rebuilds
 * the list that AppPrefs holds and hands it to TextAdapter. TextDetailsActivity reads that same
 * list at the position passed in the intent. Banners and interstitials each try AdMob first, then
 * Unity Ads, then MoPub, moving on from the failure callbacks. onItemClick uses a click counter
 * kept in AppPrefs to decide when an interstitial goes up before the details open, and onDestroy
 * releases the queue, listener and ad views this screen created.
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.soltara.malayalamvs.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import hf.TextAdapter;

import java.util.HashMap;

import jf.TextItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;

import utils.AppPrefs;

public final class TextActivity extends AppCompatActivity
{
    private Context context;
    private RelativeLayout adContainer;
    private RecyclerView listLatest;
    private ProgressDialog progressDialog;
    private RelativeLayout connectionLayout;
    private TextView retryText;
    /**
     * Texts added since the last placeholder while an answer is parsed. It is reset to zero at the
     * start of each answer and after each placeholder, so between items it stays within 0 to 5.
     */
    private int adCounter;

    private InterstitialAd interstitialAd;
    /**
     * Position of the last tapped item, kept in a field because the MoPub branch opens the details
     * only later, from onInterstitialDismissed.
     */
    private int selectedPosition;

    private String TAG = "TextActivity";
    /**
     * The banner view of each network is kept so that onDestroy can destroy whichever of them were
     * made.
     */
    private AdView adView;
    private BannerView unityBannerView;
    private MoPubView moPubView;
    private MoPubInterstitial moPubInterstitial;
    /** One queue for this screen's loads, stopped when the screen is destroyed. */
    private RequestQueue textQueue;
    /** This screen's Unity Ads listener, removed again when the screen is destroyed. */
    private IUnityAdsListener unityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        context = this;
        adContainer = findViewById(R.id.layoutAdv);
        connectionLayout = findViewById(R.id.layoutConnection);
        listLatest = findViewById(R.id.listLatest);
        retryText = findViewById(R.id.txtRetry);

        // A span count of 1 gives a single column. The null checks skip list setup if the layout
        // has no such view.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        if(listLatest != null)
        {
            listLatest.setLayoutManager(mLayoutManager);
        }
        if(listLatest != null)
        {
            listLatest.setItemAnimator(new DefaultItemAnimator());
        }


        // Not cancelable, so it stays up until a success, a parse error or a request error
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(false);

        if(retryText != null)
        {
            // Retry runs the same load again. The success path clears the shared list before
            // filling it, so a retry does not double the items.
            retryText.setOnClickListener(v -> loadTexts());
        }
        // Content request first, then SDK init, then the AdMob banner and interstitial; each call
        // only starts asynchronous work, so none of them waits for the others.
        loadTexts();
        initAdSdks();
        loadAdmobBanner();
        loadAdmobInterstitial();

    }

    /**
     * With no network, this only shows the connection layout. Otherwise it posts the category
     * request and puts the results in the shared list, in place of any kept ones.
     */
    private void loadTexts()
    {
        if(AppPrefs.INSTANCE.isNetworkAvailable(context))
        {
            if(connectionLayout != null)
            {
                connectionLayout.setVisibility(View.GONE);
            }

            if(progressDialog != null)
            {
                progressDialog.show();
            }

            // The URL is plain string concatenation of the two AppPrefs values, so any separating
            // slash must be part of one of them.
            String url = AppPrefs.INSTANCE.getBaseUrl() + AppPrefs.INSTANCE.getTextPath();

            HashMap<String, String> params = new HashMap<>();

            // These two entries are the only params handed to TextRequest.
            params.put("category_name", AppPrefs.INSTANCE.getCategoryName());
            params.put("secure_token_key", AppPrefs.INSTANCE.getSecureToken());

            // Each answer replaces AppPrefs' list, which TextDetailsActivity also reads.
            // Positions passed to it index this list.
            Response.Listener<JSONObject> onSuccess = (JSONObject response) ->
            {
                try
                {
                    // getJSONArray throws JSONException if "data" is missing or is not an array,
                    // and that happens before the clear below, so the old list stays untouched in
                    // that case.
                    JSONArray array = response.getJSONArray("data");
                    AppPrefs.INSTANCE.getTextList().clear();
                    adCounter = 0;

                    JSONObject object;

                    TextItem textItem;

                    for(int i = 0, size = array.length(); i < size; i++)
                    {
                        object = array.getJSONObject(i);

                        textItem = new TextItem();
                        textItem.setText(object.getString("text_message"));
                        // Type 1 marks a text row; TextDetailsActivity checks for type 2 to hide
                        // its share buttons on placeholder pages.
                        textItem.setType(1);

                        AppPrefs.INSTANCE.getTextList().add(textItem);

                        // adCounter starts from zero on each answer. Example: 14 texts give
                        // placeholders at indexes 6 and 13, 16 items in all, and adCounter left at 2.
                        adCounter++;

                        // Insert an ad placeholder after every six texts
                        if(adCounter == 6)
                        {
                            // A placeholder has type 2 and no text set. It takes a slot in the
                            // list, so positions passed to the details screen count placeholders
                            // too.
                            textItem = new TextItem();
                            textItem.setType(2);
                            AppPrefs.INSTANCE.getTextList().add(textItem);
                            adCounter = 0;
                        }
                    }

                    if(listLatest != null)
                    {
                        // A new adapter is set on each success, over the same list object that
                        // AppPrefs returns.
                        listLatest.setAdapter(new TextAdapter(context, AppPrefs.INSTANCE.getTextList()));
                    }
                    if(progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                } catch(JSONException exception)
                {

                    // On a parse error, items added before the failure stay in the shared list,
                    // but no adapter is set here. The connection layout offers Retry.
                    if(progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    if(connectionLayout != null)
                    {
                        connectionLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            // A request failure closes the dialog and shows the connection layout with Retry.
            Response.ErrorListener onError = error ->
            {
                if(progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                if(connectionLayout != null)
                {
                    connectionLayout.setVisibility(View.VISIBLE);
                }
            };

            TextRequest textRequest = new TextRequest(url, params, onSuccess, onError);
            // Caching is off, so every load and every Retry goes to the network.
            textRequest.setShouldCache(false);
            // The queue is made on first use and reused by later Retry loads; onDestroy stops it.
            if(textQueue == null)
            {
                textQueue = Volley.newRequestQueue(context);
            }
            textQueue.add(textRequest);

        } else
        {
            if(connectionLayout != null)
            {
                connectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void openSearch(View view)
    {
        onBackPressed();
    }

    public void onItemClick(int position)
    {
        // Stored before any branch, since openTextDetails reads the field, and in the MoPub case
        // it is read only after the ad is dismissed.
        selectedPosition = position;

        // Show an interstitial when the click counter reaches 2
        if(AppPrefs.INSTANCE.getClickCount() == 2)
        {
            // Resetting to 1 means the next click raises the count to 2 and opens the details with
            // no ad, and the click after that shows one. Example: with a count of 1, a tap opens
            // the details and stores 2; the next tap shows an ad and stores 1.
            AppPrefs.INSTANCE.setClickCount(1);

            // AdMob and Unity open the details first and show the interstitial over them. MoPub
            // only shows the ad, and its dismiss listener opens the details.
            if(interstitialAd != null)
            {
                openTextDetails();
                if(interstitialAd != null)
                {
                    interstitialAd.show(this);
                }

            } else if(UnityAds.isReady("Interstitial_Android"))
            {
                openTextDetails();
                UnityAds.show(this, "Interstitial_Android");
            } else if(moPubInterstitial != null && moPubInterstitial.isReady())
            {
                // Details are not opened here; onInterstitialDismissed in loadMoPubInterstitial
                // opens them using selectedPosition.
                moPubInterstitial.show();
            } else
            {
                // With no ad ready from any network, the click still opens the details.
                openTextDetails();
            }

            // A fresh AdMob load starts after every ad turn, whichever branch ran.
            loadAdmobInterstitial();

        } else
        {
            // Any count other than 2 goes up by one, and the details open at once.
            AppPrefs.INSTANCE.setClickCount(AppPrefs.INSTANCE.getClickCount() + 1);
            openTextDetails();
        }
    }

    private void openTextDetails()
    {
        // The position goes into AppPrefs as well as into the "pos" extra. TextDetailsActivity
        // starts its pager at the extra, using 0 if it is absent.
        AppPrefs.INSTANCE.setScrollPosition(selectedPosition);

        Intent detailsIntent = new Intent(context, TextDetailsActivity.class);
        detailsIntent.putExtra("pos", selectedPosition);
        startActivity(detailsIntent);
    }

    private void loadAdmobInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous and returns at once; the field changes only in these callbacks.
        // On failure the interstitial chain moves to Unity Ads, whose own error callback moves on
        // to MoPub.
        InterstitialAd.load(this,AppPrefs.INSTANCE.getAdmobInterstitialId(), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd)
            {
                TextActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                TextActivity.this.interstitialAd = null;
                initUnityAds();
            }
        });

        if(interstitialAd != null)
        {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    // Clearing the field makes the next ad turn in onItemClick fall through to
                    // Unity or MoPub unless onAdLoaded stores a new ad afterwards.
                    interstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    // Called when fullscreen content failed to show.
                }


            });
        }

    }

    private void loadAdmobBanner()
    {
        if(adContainer != null)
        {
            // Each banner step empties the container first, so only the latest network's view is
            // in it.
            adContainer.removeAllViews();
        }

        adView = new AdView(TextActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppPrefs.INSTANCE.getAdmobBannerId());

        if(adContainer != null)
        {
            adContainer.addView(adView);
        }

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // A failed AdMob banner moves on to Unity, and Unity's failure moves on to MoPub,
                // which has no further fallback.
                loadUnityBanner();
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdClosed() {}
        });

        // Start loading the ad in the background.
        adView.loadAd(new AdRequest.Builder().build());
    }


    public void initAdSdks()
    {
        // MoPub is configured with the ad unit id from AppPrefs, and its interstitial is loaded
        // only once the init listener fires.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(AppPrefs.INSTANCE.getMopubAdUnitId()).build();
        MoPub.initializeSdk(this, sdkConfiguration, createInitListener());

        // The third argument is Unity's test-mode flag, off here.
        UnityAds.initialize(TextActivity.this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }


    private SdkInitializationListener createInitListener()
    {
        // The method reference makes MoPub's init completion call loadMoPubInterstitial, once for
        // each onCreate.
        return this::loadMoPubInterstitial;
    }

    private void loadUnityBanner()
    {
        if(adContainer != null)
        {
            adContainer.removeAllViews();
        }

        // Uses the "Banner_Android" placement at 320 by 50, the same size as AdSize.BANNER.
        unityBannerView = new BannerView(TextActivity.this, "Banner_Android", new UnityBannerSize(320, 50));

        unityBannerView.setListener(new BannerView.IListener()
        {
            @Override
            public void onBannerLoaded(BannerView bannerAdView)
            {
            }

            @Override
            public void onBannerClick(BannerView bannerAdView)
            {

            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo)
            {
                loadMoPubBanner();
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView)
            {

            }
        });
        if(unityBannerView != null)
        {
            unityBannerView.load();
        }

        if(adContainer != null)
        {
            adContainer.addView(unityBannerView);
        }
    }

    private void loadMoPubBanner()
    {
        if(adContainer != null)
        {
            adContainer.removeAllViews();
        }

        moPubView = new MoPubView(TextActivity.this);
        moPubView.setAdUnitId(AppPrefs.INSTANCE.getMopubAdUnitId());
        moPubView.loadAd();

        if(adContainer != null)
        {
            adContainer.addView(moPubView);
        }
    }

    public void initUnityAds()
    {
        // One listener a screen: the one of an earlier call is dropped first.
        if(unityListener != null)
        {
            UnityAds.removeListener(unityListener);
        }
        unityListener = new IUnityAdsListener()
        {
            @Override
            public void onUnityAdsReady(String s)
            {

            }

            @Override
            public void onUnityAdsStart(String s)
            {
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
            {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s)
            {
                // On an error the listener removes itself, and the chain moves on to MoPub, which
                // replaces any MoPub interstitial already held.
                UnityAds.removeListener(this);
                loadMoPubInterstitial();
            }
        };
        UnityAds.addListener(unityListener);

        UnityAds.initialize(TextActivity.this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    /**
     * Each call destroys moPubInterstitial, replaces it with a new instance and starts loading it.
     */
    private void loadMoPubInterstitial()
    {
        if(moPubInterstitial != null)
        {
            moPubInterstitial.destroy();
        }
        moPubInterstitial = new MoPubInterstitial(TextActivity.this, AppPrefs.INSTANCE.getMopubInterstitialId());
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener()
        {
            public void onInterstitialLoaded(MoPubInterstitial interstitial)
            {
            }

            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
            {
            }

            public void onInterstitialShown(MoPubInterstitial interstitial)
            {
            }

            public void onInterstitialClicked(MoPubInterstitial interstitial)
            {
            }

            public void onInterstitialDismissed(MoPubInterstitial interstitial)
            {
                // Dismissal first starts the next MoPub load, then opens the details for the item
                // tapped in onItemClick.
                loadMoPubInterstitial();
                openTextDetails();
            }
        });

        moPubInterstitial.load();
    }

    /**
     * Lets other code replace the held AdMob interstitial; onItemClick shows whatever the field
     * holds when the count reaches 2.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(textQueue != null)
        {
            // Stopping the queue halts Volley's dispatchers for this screen.
            textQueue.stop();
        }
        if(unityListener != null)
        {
            // UnityAds keeps listeners statically, and this anonymous listener refers to the
            // activity, so it is removed here.
            UnityAds.removeListener(unityListener);
        }
        if(moPubInterstitial != null)
        {
            moPubInterstitial.destroy();
        }
        if(adView != null)
        {
            adView.destroy();
        }
        if(unityBannerView != null)
        {
            unityBannerView.destroy();
        }
        if(moPubView != null)
        {
            moPubView.destroy();
        }
    }
}
