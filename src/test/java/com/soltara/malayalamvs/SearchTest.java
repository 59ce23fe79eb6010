/*
 * Drives SearchActivity against the backend that AppTest sets up, checking which titles come back
 * for a query, where the sponsored row sits, the no-record, offline and retry layouts, and the
 * hand-off to DetailActivity. Every test first builds the screen, through open() or a controller,
 * and stores it in search; list(), cell() and title() then read that activity's RecyclerView.
 * Answers arrive asynchronously, so waitForResults polls through waitFor until the adapter holds
 * the expected count. The expected title lists follow the order in which the backend returns its
 * videos.
 */
package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.soltara.malayalamvs.activity.DetailActivity;
import com.soltara.malayalamvs.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import utils.AppPrefs;

public class SearchTest extends AppTest {
    /** The malayalam titles containing "e", in the backend's order. */
    private static final String[] E_TITLES = {"Rain Love", "Friendship Day", "Sad Heart", "First Love Letter",
            "Backwater Evening", "Mother's Song", "Monsoon Love", "College Days", "Temple Festival",
            "Village Song", "Birthday Wishes"};

    /**
     * Every helper reads through this field, so none of them may run before a test has assigned
     * it.
     */
    private SearchActivity search;

    private SearchActivity open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        return search;
    }

    private RecyclerView list() {
        return search.findViewById(R.id.listLatest);
    }

    /**
     * Passing true as the submit flag acts like pressing the search key, so this takes the submit
     * path, not the typing path tested separately.
     */
    private void submit(String query) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
    }

    private void waitForResults(int count) {
        // The adapter is null until the first answer arrives, so both conditions are needed; the
        // count includes the ad row, so eleven titles wait for twelve items.
        waitFor(count + " results", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == count);
    }

    private View cell(int position) {
        RecyclerView list = list();
        // Scrolling and then forcing a 720x1200 measure and layout binds a holder at that
        // position; without it findViewHolderForAdapterPosition returns null for a row that has
        // not been laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) cell(position).findViewById(R.id.txtTitle)).getText().toString();
    }

    private int visibility(int id) {
        return search.findViewById(id).getVisibility();
    }

    @Test
    public void submittedQueryListsMatchingVideosWithAnAdRowAfterSix() {
        open();
        submit("e");
        waitForResults(E_TITLES.length + 1);
        for (int i = 0; i < E_TITLES.length; i++) {
            // The ad row takes adapter position 6, so every title after the sixth moves down one:
            // E_TITLES[6], "Monsoon Love", is read from position 7 and the eleventh title from
            // position 11.
            assertEquals(E_TITLES[i], title(i < 6 ? i : i + 1));
        }
        assertNotNull(cell(6).findViewById(R.id.txtSponsored));
        assertEquals(View.GONE, visibility(R.id.searchVideo));
    }

    @Test
    public void typingSearchesFromTheFourthLetterOnlyIgnoringCaseWithinTheCategory() {
        open();
        SearchView view = search.findViewById(R.id.searchView);
        // Three letters with the submit flag off leave the prompt visible and create no adapter,
        // so typing sends nothing below four characters.
        view.setQuery("LOV", false);
        assertEquals(View.VISIBLE, visibility(R.id.searchVideo));
        assertNull(list().getAdapter());
        view.setQuery("LOVE", false);
        // "LOVE" in upper case still matches the three titles that contain "Love", and with only
        // three results no ad row is added.
        waitForResults(3);
        assertEquals("Rain Love", title(0));
        assertEquals("First Love Letter", title(1));
        assertEquals("Monsoon Love", title(2));
    }

    @Test
    public void eachAnswerReplacesTheRowsSoANoMatchAfterAHitShowsNoRecord() {
        open();
        submit("e");
        waitForResults(E_TITLES.length + 1);
        // The second answer replaces all twelve rows with the three song titles, not adding to
        // them.
        submit("son");
        waitForResults(3);
        String[] songs = {"Onam Song", "Mother's Song", "Village Song"};
        for (int i = 0; i < songs.length; i++) {
            assertEquals(songs[i], title(i));
        }
        int[] firstRow = new int[2];
        // The first row's window position is saved before the no-match query, so the later tap
        // lands where a result used to be.
        list().getChildAt(0).getLocationInWindow(firstRow);
        submit("xq");
        waitFor("the no-record layout", () -> visibility(R.id.layoutNorecord) == View.VISIBLE);

        // A tap on the no-record screen, where the first row was, opens nothing.
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, sent through the decor view as a
        // real touch would be.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            search.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, firstRow[0] + 10, firstRow[1] + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No activity starts, so rows left from the earlier answer cannot be tapped through the
        // no-record layout.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void offlineShowsConnectionLayoutAndRetrySearchesAgainOnceOnline() {
        open();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network is what makes the
        // screen see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("son");
        assertEquals(View.VISIBLE, visibility(R.id.layoutConnection));
        // Checked right after submitting, with no waiting, so the offline branch must decide
        // before any request is sent.
        assertNull(list().getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry hides the connection layout and searches again for the query still in the field,
        // which now returns the three song titles.
        search.findViewById(R.id.txtRetry).performClick();
        assertEquals(View.GONE, visibility(R.id.layoutConnection));
        waitForResults(3);
        assertEquals("Onam Song", title(0));
    }

    @Test
    public void aFailedSearchOffersRetryAndBothSearchesShareOneQueueThatStopsWithTheScreen() {
        // A snapshot of the request threads that exist before the screen, so that only threads
        // created by this screen are judged at the end.
        Set<Thread> before = volleyThreads();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        // The backend rejects the "expired" token, and the screen answers that failure with the
        // connection layout and its retry control, not the no-record layout.
        AppPrefs.INSTANCE.setToken("expired");
        submit("xq");
        waitFor("the retry layout", () -> visibility(R.id.layoutConnection) == View.VISIBLE);

        AppPrefs.INSTANCE.setToken(TOKEN);
        search.findViewById(R.id.txtRetry).performClick();
        waitFor("the no-record layout", () -> visibility(R.id.layoutNorecord) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.layoutConnection));
        // Per the test's name, the failed search and the retry must share one request queue, and
        // that queue must stop when the controller ends the screen.
        assertOneQueueStoppedWithTheScreen(before, controller);
    }

    @Test
    public void backButtonClosesSearch() {
        open();
        ((ViewGroup) search.findViewById(R.id.searchView).getParent()).getChildAt(0).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void tappedResultOpensDetailPlayingThatVideoAlsoOnTheAdEligibleTap() {
        open();
        submit("e");
        waitForResults(E_TITLES.length + 1);
        // Position 2 sits before the ad row and 8 after it; per the test's name one of these taps
        // is eligible for an ad, and both must still open DetailActivity.
        for (int position : new int[] {2, 8}) {
            cell(position).performClick();
            Intent started = shadowOf(search).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
            // The extra carries the adapter position, which counts the ad row, not the index into
            // the titles.
            assertEquals(position, started.getIntExtra("position", -1));

            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
            waitFor("the player", () -> ((PlayerView) detail.findViewById(R.id.playerview)).getPlayer() != null);
            // Maps the adapter position back to a title: 2 stays "Friendship Day", while 8 becomes
            // E_TITLES[7], "College Days".
            String title = E_TITLES[position < 6 ? position : position - 1];
            assertEquals(title, ((TextView) detail.findViewById(R.id.category_name)).getText().toString());
            String url = ((PlayerView) detail.findViewById(R.id.playerview)).getPlayer().getMediaSource().getUri().toString();
            assertTrue(url.endsWith(position == 2 ? "clip04.mp4" : "clip10.mp4"));
        }
    }
}
