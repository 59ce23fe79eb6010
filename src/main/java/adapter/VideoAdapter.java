/*
 * Feeds a vertical pager with pages whose five buttons all share one click handler, set once in
 * onCreateViewHolder. onBindViewHolder only swaps the button row for the ad label by the item's
 * type. The handler reads the holder's adapter position at tap time. It hands that position, the
 * list's item and the tapped button to the VideoClickListener, which tells the buttons apart by
 * the view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.malayalamvs.R;

import java.util.List;

import utils.VideoItem;

/**
 * The vertical video feed: one page per item, as high as the list and see-through so the player
 * behind it shows, with the download and share buttons. An ad slot (type 2) is a plain "Ad" page.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.PageHolder> {

    /** Called with the page's position, its item and the tapped button. */
    public interface VideoClickListener {
        void onClick(int position, VideoItem item, View view);
    }

    private final List<VideoItem> list;
    private final VideoClickListener listener;

    public VideoAdapter(Context context, List<VideoItem> list, VideoClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the slot and not the item in it: position 3
        // always has id 3.
        return position;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_page, parent, false);
        PageHolder holder = new PageHolder(view);
        // A holder is reused for other positions, so the position must be read when the tap
        // happens and not when the holder is made.
        View.OnClickListener click = v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes while an item is being removed or before a layout pass. The tap is
            // dropped then, and also when no listener was given.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onClick(position, list.get(position), v);
            }
        };
        for (Button button : holder.buttons) {
            button.setOnClickListener(click);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // Only type 2 counts as an ad; any other type, the default 0 included, shows the buttons.
        // Both views are set on every bind because a reused holder keeps the previous page's
        // visibility.
        boolean isAd = list.get(position).getType() == 2;
        holder.layoutButtons.setVisibility(isAd ? View.GONE : View.VISIBLE);
        holder.txtAd.setVisibility(isAd ? View.VISIBLE : View.GONE);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final LinearLayout layoutButtons;
        final TextView txtAd;
        final Button[] buttons;

        PageHolder(View view) {
            super(view);
            layoutButtons = view.findViewById(R.id.layoutButtons);
            txtAd = view.findViewById(R.id.txtAd);
            // The listener gets the tapped view and not an index, so this array's order only
            // decides the order in which the listeners are set.
            buttons = new Button[]{
                    view.findViewById(R.id.btnDownload),
                    view.findViewById(R.id.btnShare),
                    view.findViewById(R.id.btnWhatsapp),
                    view.findViewById(R.id.btnFacebook),
                    view.findViewById(R.id.btnInsta)
            };
        }
    }
}
