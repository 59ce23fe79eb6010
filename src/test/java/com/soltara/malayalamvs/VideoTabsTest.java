package com.soltara.malayalamvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltara.malayalamvs.activity.DetailActivity;
import com.soltara.malayalamvs.activity.DetailActivity1;
import com.soltara.malayalamvs.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utils.AppPrefs;

public class VideoTabsTest extends AppTest {
    private static final int AD = 2;

    private static RecyclerView loaded(VideoActivity activity, int listId, int count) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle))
                .getText().toString();
    }

    private static Intent tap(VideoActivity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> screen, int position, String name, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(position, started.getIntExtra("position", -1));
        assertEquals(name, started.getStringExtra("VideoName"));
    }

    @Test
    public void latestTabListsPageOneWithAdSlotsAndScrollingAppendsPageTwo() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = loaded(activity, R.id.listLatest, 11);
        assertEquals("Onam Song", title(list, 0));
        assertEquals("Rain Love", title(list, 1));
        for (int i = 0; i < 11; i++) {
            assertEquals("row " + i, i == 6 ? AD : 1, list.getAdapter().getItemViewType(i));
        }
        ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgThumb);
        waitFor("a thumbnail", () -> thumb.getDrawable() != null);

        list.scrollBy(0, 100000);
        list = loaded(activity, R.id.listLatest, 16);
        assertEquals(AD, list.getAdapter().getItemViewType(13));
        list.scrollToPosition(15);
        layout(list);
        assertEquals("Temple Festival", title(list, 11));
        assertEquals("Birthday Wishes", title(list, 15));
    }

    @Test
    public void secondVisitListsPageOneOnceAndPageTwoAfterIt() {
        loaded(Robolectric.buildActivity(VideoActivity.class).setup().get(), R.id.listLatest, 11);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = loaded(activity, R.id.listLatest, 11);
        list.scrollBy(0, 100000);
        list = loaded(activity, R.id.listLatest, 16);
        list.scrollToPosition(15);
        layout(list);
        assertEquals("Temple Festival", title(list, 11));
        assertEquals("Birthday Wishes", title(list, 15));
    }

    @Test
    public void popularTabListsVideosByDownloadsApartFromLatest() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        loaded(activity, R.id.listLatest, 11);
        activity.findViewById(R.id.navigation_popular).performClick();
        RecyclerView list = loaded(activity, R.id.listPopular, 11);
        assertEquals("First Love Letter", title(list, 0));
        assertEquals("Birthday Wishes", title(list, 1));
        assertEquals("Rain Love", title(list, 2));
        assertEquals(AD, list.getAdapter().getItemViewType(6));
        assertEquals("Onam Song", AppPrefs.INSTANCE.getVideoList().get(0).getTitle());

        list.scrollBy(0, 100000);
        list = loaded(activity, R.id.listPopular, 16);
        assertEquals("Monsoon Love", title(list, 7));
        list.scrollToPosition(15);
        layout(list);
        assertEquals("Temple Festival", title(list, 11));
        assertEquals("Morning Motivation", title(list, 15));
    }

    @Test
    public void noNetworkShowsConnectionLayoutAndRetryLoadsOnceBack() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        View page = (View) activity.findViewById(R.id.listLatest).getParent();
        View connection = page.findViewById(R.id.layoutConnection);
        assertEquals(View.VISIBLE, connection.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(connected);
        page.findViewById(R.id.txtRetry).performClick();
        loaded(activity, R.id.listLatest, 11);
        assertEquals(View.GONE, connection.getVisibility());
    }

    @Test
    public void failedLoadsOfBothTabsAreAskedForAgainFirstPageByRetryNextPageByScrolling() {
        AppPrefs.INSTANCE.setToken("expired");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        int[] lists = {R.id.listLatest, R.id.listPopular};
        for (int tab = 0; tab < lists.length; tab++) {
            int listId = lists[tab];
            AppPrefs.INSTANCE.setToken("expired");
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
            View page = (View) activity.findViewById(listId).getParent();
            waitFor("the retry layout", () -> page.findViewById(R.id.layoutConnection).getVisibility() == View.VISIBLE);
            AppPrefs.INSTANCE.setToken(TOKEN);
            page.findViewById(R.id.txtRetry).performClick();
            RecyclerView list = loaded(activity, listId, 11);

            AppPrefs.INSTANCE.setToken("expired");
            list.scrollBy(0, 100000);
            waitFor("the failed page", () -> !ShadowDialog.getLatestDialog().isShowing());
            AppPrefs.INSTANCE.setToken(TOKEN);
            list.scrollBy(0, -200);
            list.scrollBy(0, 100000);
            loaded(activity, listId, 16);
        }
    }

    @Test
    public void bottomBarAndPagerMoveTogetherAndSetTheTitle() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_view);
        TextView title = activity.findViewById(R.id.title);

        activity.findViewById(R.id.navigation_downloads).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("My Downloads", title.getText().toString());
        assertEquals("My Downloads", activity.getSupportActionBar().getTitle().toString());

        pager.setCurrentItem(1);
        assertEquals(R.id.navigation_popular, bar.getSelectedItemId());
        assertEquals("Popular Status", title.getText().toString());
        assertEquals("Popular Status", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.btnMenu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void latestTapsOpenDetailAtTheirPositionAlsoOnAnAdTurn() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = loaded(activity, R.id.listLatest, 11);
        assertOpened(DetailActivity.class, 1, "Rain Love", tap(activity, list, 1));
        assertSame(AppPrefs.INSTANCE.getVideoList(), AppPrefs.INSTANCE.getFeedVideos());
        assertOpened(DetailActivity.class, 7, "Backwater Evening", tap(activity, list, 7));
        assertEquals(AppPrefs.INSTANCE.getAdInterval(), AppPrefs.INSTANCE.getClickCount());
        assertOpened(DetailActivity.class, 0, "Onam Song", tap(activity, list, 0));
        assertEquals(1, AppPrefs.INSTANCE.getClickCount());
    }

    @Test
    public void popularTapsOpenDetail1AtTheirPositionAndReturnKeepsThePlace() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        VideoActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = loaded(activity, R.id.listPopular, 11);
        assertOpened(DetailActivity1.class, 8, "Village Song", tap(activity, list, 8));

        list.scrollToPosition(0);
        layout(list);
        controller.pause().resume();
        layout(list);
        assertNotNull(list.findViewHolderForAdapterPosition(8));

        AppPrefs.INSTANCE.setClickCount(AppPrefs.INSTANCE.getAdInterval());
        assertOpened(DetailActivity1.class, 1, "Birthday Wishes", tap(activity, list, 1));
        assertEquals(1, AppPrefs.INSTANCE.getClickCount());
    }

    @Test
    public void latestTabKeepsItsOwnPlaceAfterAPopularVideoIsOpenedAndClosed() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        VideoActivity activity = controller.get();
        RecyclerView latest = loaded(activity, R.id.listLatest, 11);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        tap(activity, loaded(activity, R.id.listPopular, 11), 8);
        controller.pause().resume();
        pager.setCurrentItem(0);
        layout(latest);
        assertNotNull(latest.findViewHolderForAdapterPosition(0));
    }
}
