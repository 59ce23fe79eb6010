/*
 * Shows the shared text list from AppPrefs in a swipeable pager, starting at the position passed
 * in the "pos" extra, with copy and share buttons for the page in view. onPageSelected keeps
 * currentPosition in step with the pager and hides the buttons on ad placeholder pages. onClick
 * reads the text at that position for the clipboard or a share intent. A banner loads in the same
 * AdMob, then Unity, then MoPub order as the list screen, and the banner views are destroyed with
 * the screen.
 */
package com.soltara.malayalamvs.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubView;
import com.soltara.malayalamvs.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import hf.TextPagerAdapter;

import utils.AppPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public final class TextDetailsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context;
    private TextPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageView  copyButton, whatsappButton, instaButton, facebookButton, moreButton;
    private LinearLayout buttonLayout;
    /**
     * Index from the "pos" extra, or 0 when it is absent, into the same list TextActivity builds,
     * placeholders included.
     */
    private int startPosition;
    /**
     * The page in view, updated by onPageSelected; every button in onClick acts on the item at
     * this index.
     */
    private int currentPosition;
    private AdView adView;
    private BannerView unityBannerView;
    private MoPubView moPubView;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);

        context = this;

        currentPosition = startPosition = getIntent().getIntExtra("pos", 0);
        copyButton =  findViewById(R.id.btnCopy);
        whatsappButton = findViewById(R.id.btnWhatsapp);
        instaButton =  findViewById(R.id.btnInsta);
        facebookButton = findViewById(R.id.btnFb);
        moreButton = findViewById(R.id.btnMore);
        buttonLayout = findViewById(R.id.layoutButton);
        adContainer = findViewById(R.id.layoutAdv);
        viewPager = findViewById(R.id.pager);
        // The pager uses the list object that AppPrefs holds, so its positions match the ones
        // TextActivity passes.
        pagerAdapter = new TextPagerAdapter(context, AppPrefs.INSTANCE.getTextList());

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        if (viewPager != null) {
            // The page listener is added only after this, so the button visibility on the first
            // page comes from the layout, not from onPageSelected.
            viewPager.setCurrentItem(startPosition);
        }

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        if (copyButton != null) {
            copyButton.setOnClickListener(this);
        }
        if (whatsappButton != null) {
            whatsappButton.setOnClickListener(this);
        }
        if (instaButton != null) {
            instaButton.setOnClickListener(this);
        }
        if (facebookButton != null) {
            facebookButton.setOnClickListener(this);
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        initAdSdks();
        loadAdmobBanner();
    }

    public final void openSearch(View view) {
        // Goes through onBackPressed, which here simply finishes the screen.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finish() closes this screen directly instead of running the default back handling.
        finish();
    }

    /**
     * The banners are destroyed with the screen, so they stop loading and let it go.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (unityBannerView != null) {
            unityBannerView.destroy();
        }
        if (moPubView != null) {
            moPubView.destroy();
        }
    }


    @Override
    public void onClick(View bt) {
        Intent intent;
        if (bt != null) {
            // A null view is ignored, and an id that matches no case does nothing.
            switch (bt.getId()){
                case R.id.btnCopy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip label is "text". The toast appears even when the clipboard service
                    // comes back null.
                    ClipData clip = ClipData.newPlainText("text", AppPrefs.INSTANCE.getTextList().get(currentPosition).getText());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(TextDetailsActivity.this, "Text Copied", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btnWhatsapp:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // setPackage aims the share at one app. If that app is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught below and
                    // answered with a toast.
                    intent.setPackage("com.whatsapp");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, AppPrefs.INSTANCE.getTextList().get(currentPosition).getText());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnInsta:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.instagram.android");
                    intent.putExtra(Intent.EXTRA_TEXT, AppPrefs.INSTANCE.getTextList().get(currentPosition).getText());
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Instagram Not Installed", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnFb:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.facebook.katana");
                    intent.putExtra(Intent.EXTRA_TEXT, AppPrefs.INSTANCE.getTextList().get(currentPosition).getText());
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Facebook Not Installed", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnMore:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, AppPrefs.INSTANCE.getTextList().get(currentPosition).getText());
                    // No package is set, so the chooser lists the apps that accept plain text, and
                    // this branch has no ActivityNotFoundException catch.
                    startActivity(Intent.createChooser(intent, "Share Text"));

                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

        // The index is saved first, so a button tapped on this page reads the right item.
        currentPosition = i;
        // Ad pages hide the share buttons
        if(AppPrefs.INSTANCE.getTextList().get(currentPosition).getType() == 2)
        {
            if(buttonLayout != null)
            {
                buttonLayout.setVisibility(View.GONE);
            }
        }

        else
        {
            if(buttonLayout != null)
            {
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    public void initAdSdks()
    {
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(AppPrefs.INSTANCE.getMopubAdUnitId()).build();
        MoPub.initializeSdk(this, sdkConfiguration, createInitListener());

        // The third argument is Unity's test-mode flag, off here.
        UnityAds.initialize(this, AppPrefs.INSTANCE.getUnityGameId(), false);
    }

    private SdkInitializationListener createInitListener()
    {
        // An empty listener: MoPub's init completion has no follow-up on this screen, which loads
        // banners only.
        return () -> {};
    }

    private void loadAdmobBanner()
    {
        if(adContainer != null)
        {
            // Each banner step clears the container, so only one network's banner is in it at a
            // time.
            adContainer.removeAllViews();
        }

        adView = new AdView(TextDetailsActivity.this);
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
                // An AdMob failure falls to Unity, and a Unity failure falls to MoPub, the last
                // step.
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


    private void loadUnityBanner()
    {
        if(adContainer != null)
        {
            adContainer.removeAllViews();
        }

        // Same placement name and 320 by 50 size as the list screen's Unity banner.
        unityBannerView = new BannerView(TextDetailsActivity.this, "Banner_Android", new UnityBannerSize(320, 50));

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

        moPubView = new MoPubView(TextDetailsActivity.this);
        // Uses the same id that initAdSdks passes to SdkConfiguration.
        moPubView.setAdUnitId(AppPrefs.INSTANCE.getMopubAdUnitId());
        moPubView.loadAd();

        if(adContainer != null)
        {
            adContainer.addView(moPubView);
        }
    }
}
