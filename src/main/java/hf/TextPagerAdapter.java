/*
 * Gives a ViewPager one inflated page per text item. The page is added to the container when
 * instantiated and removed when destroyed. The page view itself is the key object, which is why
 * isViewFromObject compares by identity.
 */
package hf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.soltara.malayalamvs.R;

import java.util.List;

import jf.TextItem;

/** A page per text; an ad slot (type 2) is a page with no text. */
public class TextPagerAdapter extends PagerAdapter {

    private final List<TextItem> list;

    public TextPagerAdapter(Context context, List<TextItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so that the addView below attaches it exactly once.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_text_page, container, false);
        TextItem item = list.get(position);
        TextView txtText = page.findViewById(R.id.txtText);
        // A type 2 item shows an empty page even when it carries text.
        txtText.setText(item.getType() == 2 ? "" : item.getText());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
