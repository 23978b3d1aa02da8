/*
 * Lists found devices, each as a name and an icon that ImageLoader loads with fixed display
 * options. Clicking a row hands that row's FoundDeviceEntity to the listener, if one is set.
 * setData copies the given list into the adapter's own list and redraws every row.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.FoundDeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class NewFoundDeviceListAdapter extends RecyclerView.Adapter<NewFoundDeviceListAdapter.DeviceListViewHolder> {
    private Context mContext;
    private IDeviceItemListener mListener;
    /**
     * Owned by the adapter; setData replaces its contents, so the caller's list is never held.
     */
    private List<FoundDeviceEntity> mDevices = new ArrayList<>();
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    public interface IDeviceItemListener {
        void onClickItem(FoundDeviceEntity deviceEntity);
    }

    public NewFoundDeviceListAdapter(Context ctx, IDeviceItemListener listener) {
        this.mContext = ctx;
        this.mListener = listener;
        mInflater = LayoutInflater.from(ctx);
        // The lock image covers loading, an empty URI and failure; caching is in memory and on
        // disk, with RGB_565 and power-of-two downsampling. new Handler() needs a Looper on the
        // constructing thread.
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
        return new DeviceListViewHolder(mInflater.inflate(R.layout.find_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, int position) {
        // The entity is captured here, so a click reports the object bound to this row rather than
        // looking up a position later.
        final FoundDeviceEntity device = mDevices.get(position);
        holder.tvDeviceName.setText(device.getDeviceName());
        ImageLoader.getInstance().displayImage(device.getDeviceIcon(), holder.ivDeviceIcon, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, clicks are ignored.
                if (mListener != null) {
                    mListener.onClickItem(device);
                }
            }
        });
    }

    public void setData(List<FoundDeviceEntity> list) {
        mDevices.clear();
        // The list must be non-null, since addAll throws on a null collection.
        mDevices.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class DeviceListViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDeviceIcon;
        TextView tvDeviceName;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            ivDeviceIcon = (ImageView) itemView.findViewById(R.id.ivDeviceIcon);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tvDeviceName);
        }
    }

}
