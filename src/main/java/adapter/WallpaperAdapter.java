/*
 * Lists the shared wallpapers with a view type chosen per item. Type 2 gets the bare ad layout,
 * and anything else gets an image row whose picture Images fetches on bind. A tap on an image row
 * reports its current position to the hosting WallpaperActivity. The shared Images queue is
 * stopped when the grid leaves its RecyclerView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.malayalamvs.R;
import com.soltara.malayalamvs.activity.WallpaperActivity;

import java.util.List;

import adapters.Images;

import common.Wallpaper;

/** The wallpaper grid: an image per wallpaper, a plain "Sponsored" row for an ad slot (type 2). */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 2;

    private final Context context;
    private final List<Wallpaper> list;
    private final Images images;

    public WallpaperAdapter(Context context, List<Wallpaper> list) {
        this.context = context;
        this.list = list;
        // One Images per adapter, so every row of this grid shares one request queue, made on the
        // first image shown.
        this.images = new Images(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-ad item gets view type 1. The value is only compared with TYPE_AD in
        // onCreateViewHolder.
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
        WallpaperHolder holder = new WallpaperHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
        // Only image rows get a listener, so tapping an ad row does nothing. The tap reaches
        // onWallpaperSelected only when the context given is a WallpaperActivity; with any other
        // context it is dropped.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && context instanceof WallpaperActivity) {
                ((WallpaperActivity) context).onWallpaperSelected(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows have nothing to bind.
        if (holder instanceof WallpaperHolder) {
            images.show(((WallpaperHolder) holder).imgWallpaper, list.get(position).getImageUrl());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // stop also clears the queue field, so if the adapter is attached again, the next bind
        // builds a fresh queue.
        images.stop();
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        final ImageView imgWallpaper;

        WallpaperHolder(View view) {
            super(view);
            imgWallpaper = view.findViewById(R.id.imgWallpaper);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
