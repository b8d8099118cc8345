/*
 * Adapts an owned list of PictureInfo rows to a RecyclerView grid. Callers change the list with
 * addItems or clearItems and then call refresh, since neither mutator notifies the view. Each
 * bound item decodes its picture file, shows its distance, and shows the delete control only while
 * the static simpleMode flag is false. Taps, long presses and delete taps all reach PictureHolder,
 * which reports them with the item's adapter position to the one OnPictureActionListener.
 */
package com.lordavia.camerarange.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.zyyvx.distancemeter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of saved pictures, each with its distance.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {
    /** True shows plain items; false is selection, where each item shows its delete control. */
    public static boolean simpleMode = true;
    private final LayoutInflater inflater;
    /**
     * getItems hands out this same list, so a caller's changes reach the adapter directly but
     * still need refresh to show.
     */
    private final ArrayList<PictureInfo> items = new ArrayList<PictureInfo>();
    private OnPictureActionListener listener;

    public interface OnPictureActionListener {
        void onItemClick(int position, PictureInfo bean);

        void onItemLongClick(int position);

        void onItemDelete(int position);
    }

    public PictureAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnPictureActionListener listener) {
        this.listener = listener;
    }

    public void addItems(List<PictureInfo> list) {
        items.addAll(list);
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<PictureInfo> getItems() {
        return items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(inflater.inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        PictureInfo bean = items.get(position);
        holder.picture.setImageBitmap(BitmapFactory.decodeFile(bean.getPath()));
        holder.distance.setText(bean.getDistance());
        // simpleMode is static, so every adapter shares it, and a change shows only on items bound
        // afterwards; hence a refresh after toggling.
        holder.delete.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView picture;
        final TextView distance;
        final View delete;

        PictureHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.img_item);
            distance = (TextView) itemView.findViewById(R.id.tv_item_distance);
            delete = itemView.findViewById(R.id.btn_item_delete);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens rather than at bind time, so it follows
            // items that moved since they were bound.
            int position = getAdapterPosition();
            // The delete control has its own listener, so a tap on it reports a delete and not an
            // item click.
            if (v == delete) {
                listener.onItemDelete(position);
            } else {
                listener.onItemClick(position, items.get(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
