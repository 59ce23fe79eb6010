/*
 * Hosts a three-tab ViewPager tied to a bottom navigation bar, and keeps the title view and the
 * action bar title in step with the current page. Changes flow both ways. A swipe reaches
 * onPageSelected, which marks the matching bottom item through selectBottomItem. A bottom-item tap
 * reaches onNavigationItemSelected, which moves the pager through showTab. The heading text
 * follows the page index: 0 shows "Latest Status", 1 shows "Popular Status" and any other index
 * shows "My Downloads".
 */
package com.soltara.malayalamvs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltara.malayalamvs.R;
import com.soltara.malayalamvs.utilsfile.Tab;

import adapter.MainPagerAdapter;

import utils.AdManager;
import utils.AppPrefs;
import common.TabMapper;

import java.util.Arrays;

public final class VideoActivity extends AppCompatActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    private TextView titleView;

    private MainPagerAdapter mainPagerAdapter;
    private RelativeLayout menuButton;
    /**
     * Read by the page listener and by showTab to set the heading; callers check for null because
     * the layout may lack the title view.
     */
    public final TextView getTitleView() {
        return this.titleView;
    }
    @Override
    public void onClick(View view) {
        // A null view is ignored. Only the btnMenu view acts, and it
        // behaves as a back press.
        if (view != null && view.getId() == R.id.btnMenu) {
            this.onBackPressed();
        }
    }
    private Context context;
    private AdManager adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        this.context = this;
        // The new tabs load from page 1, so the lists kept from an earlier visit are emptied.
        AppPrefs.INSTANCE.getVideoList().clear();
        AppPrefs.INSTANCE.getPopularVideoList().clear();
        // getInstance may return null, and then no ad initialization runs.
        this.adManager = AdManager.getInstance(this);
        if (this.adManager != null) {
            this.adManager.initialize();
        }

        this.viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        this.bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.bottom_navigation_view);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.mainPagerAdapter = new MainPagerAdapter(fragmentManager);
        this.menuButton = (RelativeLayout) this.findViewById(R.id.btnMenu);
        this.titleView = (TextView) this.findViewById(R.id.title);
        if (this.titleView != null) {
            this.titleView.setText("Latest Status");
        }

        // The order of this array fixes each tab's page index, and the heading text goes by that
        // index, so reordering it changes which heading each tab shows.
        Tab[] tabs = new Tab[]{Tab.LOGS, Tab.PROGRESS, Tab.PROFILE};
        this.mainPagerAdapter.setTabs(Arrays.asList(tabs));
        // The adapter is not yet attached to the pager here. LOGS is at index 0 and the pager
        // reports 0, so no page change happens and only the heading is set.
        this.showTab(Tab.LOGS);
        this.selectBottomItem(Tab.LOGS.getMenuId());
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Tab.LOGS.getTitleRes());
        }

        this.bottomNavigationView.setOnNavigationItemSelectedListener(this);
        this.viewPager.setAdapter(this.mainPagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The pager's index maps back to a tab through the adapter's own list, so the
                // bottom bar follows swipes as well as taps.
                Tab tab = mainPagerAdapter.getTabs().get(index);
                selectBottomItem(tab.getMenuId());

                ActionBar pageActionBar = VideoActivity.this.getSupportActionBar();
                if (pageActionBar != null) {
                    pageActionBar.setTitle(tab.getTitleRes());
                }

                if (index == 0) {
                    TextView title = VideoActivity.this.getTitleView();
                    if (title != null) {
                        title.setText("Latest Status");
                    }
                } else if (index != 1) {
                    TextView title = VideoActivity.this.getTitleView();
                    if (title != null) {
                        title.setText("My Downloads");
                    }
                } else {
                    TextView title = VideoActivity.this.getTitleView();
                    if (title != null) {
                        title.setText("Popular Status");
                    }
                }
            }
        });
        if (this.menuButton != null) {
            this.menuButton.setOnClickListener(this);
        }
    }

    // The listener is detached while the item is selected programmatically so that it does not call back into showTab.
    private void selectBottomItem(int menuId) {
        this.bottomNavigationView.setOnNavigationItemSelectedListener(null);
        this.bottomNavigationView.setSelectedItemId(menuId);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Behaves exactly as the btnMenu click does: it acts as a back press.
     */
    public final void openSearch(View v) {
        onBackPressed();
    }

    private void showTab(Tab tab) {
        int idx = this.mainPagerAdapter.getTabs().indexOf(tab);
        // Skipping an unchanged index avoids a redundant page change. When a bottom-bar tap moves
        // the pager, the onPageSelected that follows marks the same item with the listener
        // detached, so no loop forms.
        if (idx != this.viewPager.getCurrentItem()) {
            this.viewPager.setCurrentItem(idx);
        }

        if (idx == 0) {
            TextView title = this.getTitleView();
            if (title != null)
                title.setText("Latest Status");
        } else if (idx != 1) {
            TextView title = this.getTitleView();
            if (title != null)
                title.setText("My Downloads");
        } else {
            TextView title = this.getTitleView();
            if (title != null)
                title.setText("Popular Status");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // fromMenuId returns null for an id with no tab, and returning false then tells the bottom
        // bar not to mark that item as selected.
        Tab tab = TabMapper.fromMenuId(menuItem.getItemId());
        if (tab == null) {
            return false;
        } else {
            this.showTab(tab);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(tab.getTitleRes());
            }

            return true;
        }
    }

}
