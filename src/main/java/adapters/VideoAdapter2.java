/*
 * Adapter for the grid of latest, popular and search results. Type 2 items get the ad layout and
 * all others a thumbnail row. Titles are set on bind, and thumbnails go through an Images queue
 * owned by this adapter, which is stopped when the adapter leaves its RecyclerView. onVideoClick
 * routes taps on video rows to whichever of three host types was passed in, each by its own
 * method.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.malayalamvs.R;
import com.soltara.malayalamvs.activity.SearchActivity;

import java.util.List;

import app.ui.latest.LatestVideosFragment;
import app.ui.latest.PopularFragment;

import utils.VideoItem;

/**
 * The two-column video grid of the latest and popular tabs and of the search: a thumbnail and a
 * title per video, a plain "Sponsored" row for an ad slot (type 2). A tap is passed to the host.
 */
public class VideoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 2;

    private final List<VideoItem> list;
    /**
     * Typed as Object because it may be a fragment or an activity; onVideoClick checks the
     * concrete class.
     */
    private final Object host;
    private final Images images;

    public VideoAdapter2(Context context, List<VideoItem> list, Object host) {
        this.list = list;
        this.host = host;
        this.images = new Images(context);
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType() == TYPE_AD ? TYPE_AD : 1;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.item_ad, parent, false));
        }
        VideoHolder holder = new VideoHolder(inflater.inflate(R.layout.item_video_grid, parent, false));
        // The position is read at tap time, so a recycled holder reports the item it shows now.
        holder.itemView.setOnClickListener(v -> onVideoClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            VideoItem item = list.get(position);
            VideoHolder videoHolder = (VideoHolder) holder;
            // Title and thumbnail are both reset on each bind, so a recycled holder keeps nothing
            // from its last item.
            videoHolder.txtTitle.setText(item.getTitle());
            images.show(videoHolder.imgThumb, item.getThumbnail());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // If rows are bound again after this, Images builds a new queue.
        images.stop();
    }

    private void onVideoClick(int position) {
        // NO_POSITION arrives when the tap lands while the item is being removed or before layout;
        // the tap is then ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Each host names its handler differently: onVideoClick, onVideoSelected or showNextClick.
        // Any other host, null included, gets nothing.
        if (host instanceof LatestVideosFragment) {
            ((LatestVideosFragment) host).onVideoClick(position);
        } else if (host instanceof PopularFragment) {
            ((PopularFragment) host).onVideoSelected(position);
        } else if (host instanceof SearchActivity) {
            ((SearchActivity) host).showNextClick(position);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;
        final TextView txtTitle;

        VideoHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
