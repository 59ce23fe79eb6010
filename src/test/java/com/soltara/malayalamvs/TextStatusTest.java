/*
 * Exercises the text-status screens: TextActivity's list of texts from the backend with a
 * sponsored slot after the sixth, TextDetailsActivity's pager with copy, per-app share, chooser
 * and back controls, and the banner ad chain on both screens. openList() waits until the first
 * answer sets the adapter, row() forces a layout so that one position is bound, and openDetails()
 * taps a row and builds the details screen from the recorded intent. ROWS is indexed by adapter
 * position with null at the ad slot, and the pager uses the same positions, so list and pager
 * tests read it directly.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.soltara.malayalamvs.activity.TextActivity;
import com.soltara.malayalamvs.activity.TextDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import utils.AppPrefs;

public class TextStatusTest extends AppTest {
    /** The malayalam texts of the backend stand-in, with the ad slot after six. */
    private static final String[] ROWS = {"Happy Onam to you and your family!", "Every rain brings a memory of you.",
            "A true friend is the greatest gift.", "Smile, today is a new beginning.", "Home is where mother's song is.",
            "Happy Vishu! May the year be golden.", null, "Dreams don't work unless you do.", "Good night, sweet dreams."};

    private TextActivity openList() {
        TextActivity list = Robolectric.buildActivity(TextActivity.class).setup().get();
        waitFor("the texts", () -> list(list).getAdapter() != null);
        return list;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.listLatest);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at 720x1200 after the scroll binds a holder at position;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextDetailsActivity openDetails(TextActivity list, int position) {
        row(list(list), position).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TextDetailsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TextDetailsActivity.class, started).setup().get();
    }

    /** The text of the page that the pager shows. */
    private static String shownText(ViewPager pager) {
        // After a forced 720-wide layout with no padding or page margin, page n starts at n times
        // 720, and the shown page is the one whose left edge equals the scroll offset, for example
        // item 5 at 3600.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.txtText)).getText().toString();
            }
        }
        // Reached when no created page sits at the scroll offset, such as a page not yet built.
        throw new AssertionError("no page shown");
    }

    private static void assertRows(RecyclerView list) {
        assertEquals(ROWS.length, list.getAdapter().getItemCount());
        for (int i = 0; i < ROWS.length; i++) {
            View row = row(list, i);
            // A null entry marks the ad slot, which must hold the sponsored label instead of a
            // text.
            if (ROWS[i] == null) {
                assertNotNull(row.findViewById(R.id.txtSponsored));
            } else {
                assertEquals(ROWS[i], ((TextView) row.findViewById(R.id.txtText)).getText().toString());
            }
        }
    }

    @Test
    public void listShowsTheBackendTextsWithAnAdPlaceholderAfterSixAlsoOnASecondVisit() {
        assertRows(list(openList()));
        // A second, fresh TextActivity must show the same nine rows, so the first visit may leave
        // nothing behind that adds, drops or reorders rows.
        assertRows(list(openList()));
    }

    @Test
    public void offlineShowsConnectionLayoutAndRetryLoadsOnceBackOnline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen shows the connection layout and never creates an
        // adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        View connection = activity.findViewById(R.id.layoutConnection);
        assertEquals(View.VISIBLE, connection.getVisibility());
        assertNull(list(activity).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.txtRetry).performClick();
        // Retry hides the connection layout at once, before the answer arrives.
        assertEquals(View.GONE, connection.getVisibility());
        waitFor("the texts", () -> list(activity).getAdapter() != null);
        assertRows(list(activity));
    }

    @Test
    public void aFailedLoadOffersRetryAndBothLoadsShareOneQueueThatStopsWithTheScreen() {
        Set<Thread> before = volleyThreads();
        // The token is spoiled before the activity is built, so its very first load fails and
        // offers retry.
        AppPrefs.INSTANCE.setToken("expired");
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class).setup();
        TextActivity activity = controller.get();
        View connection = activity.findViewById(R.id.layoutConnection);
        waitFor("the retry layout", () -> connection.getVisibility() == View.VISIBLE);
        assertNull(list(activity).getAdapter());

        AppPrefs.INSTANCE.setToken(TOKEN);
        activity.findViewById(R.id.txtRetry).performClick();
        waitFor("the texts", () -> list(activity).getAdapter() != null);
        assertRows(list(activity));
        // Per the test's name, the failed load and the retry must share one request queue that
        // stops when the controller ends the screen.
        assertOneQueueStoppedWithTheScreen(before, controller);
    }

    @Test
    public void tappingATextOpensThePagerAtItAlsoOnTheAdEligibleTap() {
        TextActivity list = openList();
        // Per the test's name one of these two taps is eligible for an ad; either way the adapter
        // position must reach the pager as "pos", and the pager must open on that page.
        for (int position : new int[] {7, 0}) {
            row(list(list), position).performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(position, started.getIntExtra("pos", -1));
            TextDetailsActivity details = Robolectric.buildActivity(TextDetailsActivity.class, started).setup().get();
            ViewPager pager = details.findViewById(R.id.pager);
            assertEquals(position, pager.getCurrentItem());
            // Both chosen positions hold a text, so ROWS gives the expected page content directly.
            assertEquals(ROWS[position], shownText(pager));
        }
    }

    @Test
    public void copyAndPagingActOnTheShownTextAndAdPagesHideTheButtons() {
        TextDetailsActivity details = openDetails(openList(), 7);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        details.findViewById(R.id.btnCopy).performClick();
        assertEquals(ROWS[7], clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ViewPager pager = details.findViewById(R.id.pager);
        View buttons = details.findViewById(R.id.layoutButton);
        // Page 6 is the ad slot: the button row hides and the text view is empty, so the ad page
        // still has a txtText view.
        pager.setCurrentItem(6, false);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals("", shownText(pager));
        pager.setCurrentItem(5, false);
        // Returning to page 5 shows the buttons again, and copy then takes ROWS[5], so copying
        // follows the shown page, not the one the screen opened on.
        assertEquals(View.VISIBLE, buttons.getVisibility());
        details.findViewById(R.id.btnCopy).performClick();
        assertEquals(ROWS[5], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareButtonsSendTheTextToTheirAppOrToastWhenMissingAndMoreOffersAChooser() throws Exception {
        TextDetailsActivity details = openDetails(openList(), 1);
        // With activity checking on, the first click of each button finds no app and toasts; the
        // test then registers an activity in that package with a text/plain SEND filter in the
        // default category, so the second click resolves and its intent is recorded.
        shadowOf(app()).checkActivities(true);
        int[] buttons = {R.id.btnWhatsapp, R.id.btnInsta, R.id.btnFb};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        String[] toasts = {"Whatsapp have not been installed.", "Instagram Not Installed", "Facebook Not Installed"};
        for (int i = 0; i < buttons.length; i++) {
            details.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(details).getNextStartedActivity());

            // The ".Share" class name is made up here; only the package and the intent filter
            // matter for resolution.
            ComponentName app = new ComponentName(packages[i], packages[i] + ".Share");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
            details.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(details).getNextStartedActivity();
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(ROWS[1], sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        // Checking is turned off again so the chooser intent is recorded without any chooser
        // activity being registered.
        shadowOf(app()).checkActivities(false);
        details.findViewById(R.id.btnMore).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ROWS[1], shared.getStringExtra(Intent.EXTRA_TEXT));
        // The inner intent names no package, so any app that handles text can take it.
        assertNull(shared.getPackage());
    }

    @Test
    public void backButtonsCloseBothScreens() {
        TextActivity list = openList();
        TextDetailsActivity details = openDetails(list, 0);
        for (Activity activity : new Activity[] {details, list}) {
            // The back control is found by position, as the first child of the layout root under
            // android.R.id.content.
            ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            root.getChildAt(0).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void bannerChainEndsWithTheMoPubViewOnBothScreensAndStopsWhenTheScreenIsLeft() {
        TextActivity list = openList();
        TextDetailsActivity details = openDetails(list, 0);
        for (Activity activity : new Activity[] {list, details}) {
            ViewGroup adContainer = activity.findViewById(R.id.layoutAdv);
            // Passes only once the container holds exactly one child and that child is the
            // MoPubView, which the chain must reach last.
            waitFor("the MoPub banner", () -> adContainer.getChildCount() == 1 && adContainer.getChildAt(0) instanceof MoPubView);
        }

        // A screen left before its first banner answers loads no further banner.
        for (Class<? extends Activity> type : Arrays.asList(TextActivity.class, TextDetailsActivity.class)) {
            // create() alone never starts or resumes the screen, and it is destroyed at once,
            // before any banner answer can come back.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).create();
            ViewGroup adContainer = screen.get().findViewById(R.id.layoutAdv);
            screen.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // The container still holds the AdView it began with, so destroying the screen stops
            // the chain before it moves on to later banners.
            assertTrue(adContainer.getChildAt(0) instanceof AdView);
        }
    }
}
