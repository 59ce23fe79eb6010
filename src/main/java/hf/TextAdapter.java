/*
 * Lists text items, with the ad layout for type 2 and a text row for any other type. Text rows get
 * their string on each bind. A tap reports the current position to TextActivity.onItemClick, but
 * only when the context given is a TextActivity. Ad rows are neither bound nor clickable.
 */
package hf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.malayalamvs.R;
import com.soltara.malayalamvs.activity.TextActivity;

import java.util.List;

import jf.TextItem;

/** The text list: a row per text, a plain "Sponsored" row for an ad slot (type 2). */
public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 2;

    private final Context context;
    private final List<TextItem> list;

    public TextAdapter(Context context, List<TextItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 2, the default 0 included, becomes view type 1.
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
        TextHolder holder = new TextHolder(inflater.inflate(R.layout.item_text, parent, false));
        // The listener is set once per holder and reads the position at tap time, so a reused row
        // reports the item it shows now. A tap at NO_POSITION during a removal is ignored.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && context instanceof TextActivity) {
                ((TextActivity) context).onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders are skipped because their layout has nothing to fill.
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).txtText.setText(list.get(position).getText());
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView txtText;

        TextHolder(View view) {
            super(view);
            txtText = view.findViewById(R.id.txtText);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
