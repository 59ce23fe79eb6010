/*
 * Each tab ties a bottom bar menu id to its title string. TabMapper looks tabs up by that id, and
 * MainPagerAdapter picks a fragment by the constant.
 */
package com.soltara.malayalamvs.utilsfile;

import com.soltara.malayalamvs.R;

/** The three pages of the video screen, in the bottom bar's order. */
public enum Tab {
    LOGS(R.id.navigation_latest, R.string.tab_latest),
    PROGRESS(R.id.navigation_popular, R.string.tab_popular),
    PROFILE(R.id.navigation_downloads, R.string.tab_downloads);

    private final int menuId;
    private final int titleRes;

    Tab(int menuId, int titleRes) {
        this.menuId = menuId;
        this.titleRes = titleRes;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
