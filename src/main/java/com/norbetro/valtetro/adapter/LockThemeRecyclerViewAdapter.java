/*
 * Shows lock themes in a RecyclerView. Each row shows the theme name and an image loaded from the
 * theme's file path, and a selection tick plus an overlay view are shown when the theme's state is
 * 4. Clicks on the name or the image go to one registered listener, together with the row's
 * current layout position. The adapter uses the caller's list directly: addItem and removeItem
 * change it and post fine-grained notifications, while update only swaps the reference.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.ble.LockThemeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;

import java.util.List;

public class LockThemeRecyclerViewAdapter extends RecyclerView.Adapter<LockThemeRecyclerViewAdapter.MyViewHolder> {

    private Context context;
    /**
     * The caller's list object itself, not a copy, so edits made here through addItem or
     * removeItem are seen by the caller too.
     */
    private List<LockThemeInfo> list;
    private OnRecyclerItemClickListener mOnItemClickListener;
    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    public LockThemeRecyclerViewAdapter(Context ctx, List<LockThemeInfo> list) {
        this.context = ctx;
        this.list = list;
    }

    /**
     * Replaces the backing list but posts no change notification; the RecyclerView shows the new
     * data only after the caller calls notifyDataSetChanged or a similar method.
     */
    public void update(List<LockThemeInfo> list) {
        this.list = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lock_theme_image_rl;
        ImageView lock_theme_image;
        ImageView lock_selected_image;
        TextView lock_theme_status;
        View lock_theme_image_above;

        public MyViewHolder(View itemView) {
            super(itemView);
            lock_theme_image_rl = (RelativeLayout) itemView.findViewById(R.id.lock_theme_image_rl);
            lock_theme_image = (ImageView) itemView.findViewById(R.id.lock_theme_image);
            lock_selected_image = (ImageView) itemView.findViewById(R.id.lock_selected_image);
            lock_theme_status = (TextView) itemView.findViewById(R.id.lock_theme_status);
            lock_theme_image_above = itemView.findViewById(R.id.lock_theme_image_above);
        }
    }

    @Override
    public LockThemeRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // attaching the view; RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.lock_theme_set_item, parent, false);
        LockThemeRecyclerViewAdapter.MyViewHolder holder = new LockThemeRecyclerViewAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from construction on, since its size decides how many
        // positions are bound.
        return list.size();
    }

    @Override
    public void onBindViewHolder(final LockThemeRecyclerViewAdapter.MyViewHolder viewHolder, final int i) {
        viewHolder.lock_theme_status.setText(list.get(i).getName());
        ImageLoader.getInstance().displayImage(list.get(i).getFilePath(),viewHolder.lock_theme_image);
        // State 4 shows both the tick and the overlay, and any other state hides both. Both
        // branches set visibility because recycled holders would otherwise keep the previous
        // theme's look.
        if(list.get(i).getState() == 4) {
            viewHolder.lock_selected_image.setVisibility(View.VISIBLE);
            viewHolder.lock_theme_image_above.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lock_selected_image.setVisibility(View.GONE);
            viewHolder.lock_theme_image_above.setVisibility(View.GONE);
        }

        viewHolder.lock_theme_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time rather than the bound i, so the reported
                // position follows rows that moved after inserts or removals. A listener must be
                // set before the first click, because it is called without a null check.
                mOnItemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
            }
        });
        viewHolder.lock_theme_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
            }
        });
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Clamps position into 0..size before inserting. For example, with 3 items, position 7 appends
     * at 3 and position -2 inserts at 0.
     */
    public void addItem(int position, LockThemeInfo item) {
        if (position > list.size()) {
            position = list.size();
        }
        if (position < 0) {
            position = 0;
        }
        list.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns null and changes nothing when position is at or past the end, e.g. position 3 with 3
     * items. Otherwise it removes the item, notifies, and returns it.
     */
    public LockThemeInfo removeItem(int position) {
        if (position > list.size() - 1) {
            return null;
        }
        LockThemeInfo floorItem = list.remove(position);
        notifyItemRemoved(position);
        return floorItem;
    }


    /**
     * Receives the view that was clicked (the name text or the theme image) and its layout
     * position.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
