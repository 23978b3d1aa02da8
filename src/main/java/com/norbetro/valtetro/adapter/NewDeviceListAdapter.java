/*
 * Lists CommonDevice entries, showing each device's nickname and an icon loaded with one shared
 * set of image options. The adapter also has a multi-select mode in which each row shows a
 * selected or unselected mark taken from the device's isSelect flag. A long press switches into
 * that mode, calls entryMultipleMode only on the switch, and then reports the position. A normal
 * click reports the position together with the current mode. setData copies the given devices into
 * the adapter's own list and refreshes every row.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.entity.CommonDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbetro.valtetro.R;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceListAdapter extends RecyclerView.Adapter<NewDeviceListAdapter.DeviceListViewHolder> {
    private Context mContext;
    private IDeviceItemListener mListener;
    /**
     * Owned by the adapter; setData copies elements in, so the caller's list can change later
     * without affecting what is shown.
     */
    private List<CommonDevice> mDevices = new ArrayList<>();
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    /**
     * Shared by binding and both click handlers and read when a click happens, so the first click
     * after a long press already reports multi-select mode.
     */
    private boolean isMultipleMode = false;

    /**
     * Only clears the flag; rows keep their select marks until they are rebound, e.g. after
     * notifyDataSetChanged.
     */
    public void exitMultipleMode() {
        isMultipleMode = false;
    }

    public interface IDeviceItemListener {
        void onClickItem(int position, boolean isMultipleMode);

        void entryMultipleMode();

        void onLongClickItem(int position);
    }

    public NewDeviceListAdapter(Context ctx, IDeviceItemListener listener) {
        this.mContext = ctx;
        this.mListener = listener;
        mInflater = LayoutInflater.from(ctx);
        // The lock drawable is shown while loading, for an empty URI and when loading fails.
        // Images are cached in memory and on disk, decoded as RGB_565 and downsampled by powers of
        // two to save memory. new Handler() binds to the constructing thread's Looper, so the
        // adapter must be created on a thread that has one.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.lock)
                .showImageForEmptyUri(R.mipmap.lock)
                .showImageOnFail(R.mipmap.lock)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceListViewHolder(mInflater.inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, final int position) {
        final CommonDevice device = mDevices.get(position);
        holder.tvDeviceName.setText(device.getNickname());
        ImageLoader.getInstance().displayImage(device.getLicon(), holder.ivDeviceIcon, options);
        // Both branches set visibility, because a recycled holder would otherwise keep the
        // previous row's mark.
        if (isMultipleMode) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.ivSelect.setImageResource(device.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_unselected);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Uses the position captured at bind time, with the mode as it is at the
                    // moment of the click.
                    mListener.onClickItem(position, isMultipleMode);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    // entryMultipleMode fires only on the change from normal mode; later long
                    // presses only report their position.
                    if (!isMultipleMode) {
                        mListener.entryMultipleMode();
                    }
                    isMultipleMode = true;
                    mListener.onLongClickItem(position);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
    }

    public void setData(List<CommonDevice> list) {
        mDevices.clear();
        // The list must not be null, because ArrayList.addAll throws NullPointerException on a
        // null collection.
        mDevices.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    public static class DeviceListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView ivDeviceIcon;
        TextView tvDeviceName;
        ImageView ivSelect;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            // Keeps its own reference to the row view, the same view passed to super, for setting
            // click listeners.
            this.itemView = itemView;
            ivDeviceIcon = (ImageView) itemView.findViewById(R.id.ivDeviceIcon);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tvDeviceName);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
        }
    }
}
