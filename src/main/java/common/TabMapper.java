/*
 * Finds the Tab for a bottom bar menu id by scanning the three values in order, and returns null
 * for an unknown id.
 */
package common;

import com.soltara.malayalamvs.utilsfile.Tab;

public final class TabMapper {

    private TabMapper() {
    }

    /** The tab whose bottom bar item has this id, or null. */
    public static Tab fromMenuId(int menuId) {
        for (Tab tab : Tab.values()) {
            if (tab.getMenuId() == menuId) {
                return tab;
            }
        }
        return null;
    }
}
