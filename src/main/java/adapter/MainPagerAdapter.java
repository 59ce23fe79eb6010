/*
 * Builds the video screen's pages from a list of Tab values. setTabs swaps the list and asks the
 * pager to rebuild, getCount follows the list's size, and getItem makes a new fragment for the tab
 * at a position.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soltara.malayalamvs.utilsfile.Tab;

import java.util.ArrayList;
import java.util.List;

import app.ui.latest.DownloadsFragment;
import app.ui.latest.LatestVideosFragment;
import app.ui.latest.PopularFragment;

/** One page per tab, in the order of setTabs. */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Tab> tabs = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches onResume, so
        // DownloadsFragment rescans its folder only when its tab is shown.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // PROGRESS gives PopularFragment and PROFILE gives DownloadsFragment. LOGS or any other
        // value gives LatestVideosFragment.
        switch (tabs.get(position)) {
            case PROGRESS:
                return new PopularFragment();
            case PROFILE:
                return new DownloadsFragment();
            case LOGS:
            default:
                return new LatestVideosFragment();
        }
    }
}
