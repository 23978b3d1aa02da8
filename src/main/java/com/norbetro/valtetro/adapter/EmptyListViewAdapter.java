/*
 * Shows placeholder cards for device kinds, each with a label and a product picture chosen only by
 * its index. The item count comes from contents, but its elements are never read. getItemViewType
 * maps position 0 to the lock, 1 to the peephole and 2 to the sensor. Positions from 3 onward get
 * type -1, which onBindViewHolder's switch ignores, so those cards keep the layout's defaults.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;

import java.util.List;

public class EmptyListViewAdapter extends RecyclerView.Adapter<EmptyListViewAdapter.VH> {
    Context mContext;
    /**
     * These values are both position indices and view types. The mapping in getItemViewType swaps
     * what positions 1 and 2 show.
     */
    static final int TYPE_LOCK=0;
    static final int TYPE_SENSOR=1;
    static final int TYPE_PEEPHOLE=2;

    List<Object> contents;

    public EmptyListViewAdapter( Context context, List<Object> contents) {

        this.mContext=context;
        this.contents=contents;
    }

    @Override
    public int getItemCount() {
        // contents must be non-null, and only its size matters.
        return contents.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context and not from mContext, using one layout for all three
        // types.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item_layout, parent, false);
        return new VH(rootView);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // The type comes from the position and not from contents, so position 1 shows the peephole
        // label and picture.
        switch (getItemViewType(position)) {
            case TYPE_LOCK:
                holder.tv_device.setText("智能门锁");
                holder.iv_device.setImageResource(R.mipmap.valtetro_lock_entity_picture);
                break;
            case TYPE_SENSOR:
                holder.tv_device.setText("门窗传感器");
                holder.iv_device.setImageResource(R.mipmap.sensor_entity_picture);
                break;
            case TYPE_PEEPHOLE:
                holder.tv_device.setText("电子猫眼");
                holder.iv_device.setImageResource(R.mipmap.peephole_entity_picture);
                break;
       }

    }

    // positions are shown in the order lock, peephole, sensor
    @Override
    public int getItemViewType(int i ) {
            switch (i) {
                case TYPE_LOCK:
                    return TYPE_LOCK;
                case TYPE_SENSOR:
                    return TYPE_PEEPHOLE;
                case TYPE_PEEPHOLE:
                    return TYPE_SENSOR;
            }
        // Reached for any index above 2, and then onBindViewHolder sets nothing.
        return -1;
    }



    public class VH extends RecyclerView.ViewHolder {
        TextView tv_device;
        CardView rl_gb;
        ImageView iv_device;

        public VH(View itemView) {
            super(itemView);
            rl_gb = (CardView) itemView.findViewById(R.id.rl_bg);
            tv_device = (TextView) itemView.findViewById(R.id.tv_device);
            iv_device = (ImageView) itemView.findViewById(R.id.iv_device);
        }
    }
}
