/*
 * Binds a list of CommonDevice into rows that show a nickname and an icon loaded through Universal
 * Image Loader, plus one optional control picked by the mode value in mViewType. The mode is set
 * in the constructor and can be changed later with setViewType, which rebinds every row. Row
 * clicks and toggle changes go to the IDeviceItemListener as adapter positions. The list is kept
 * as the same reference the caller passed in, so the caller's later changes to it show up on the
 * next rebind.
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
import com.norbetro.valtetro.customview.ToggleButton;

import java.util.List;

public class DeviceManagerAdapter extends RecyclerView.Adapter<DeviceManagerAdapter.DeviceListViewHolder> {

    private List<CommonDevice> mDevices;
    private LayoutInflater mInflater;
    /**
     * Image options shared by every row: the lock mipmap stands in while loading, for an empty URI
     * and on failure. Images are cached in memory and on disk, and RGB_565 uses two bytes per
     * pixel. The no-argument Handler binds to the constructing thread's Looper, so the adapter
     * must be built on a thread that has one, such as the main thread.
     */
    private DisplayImageOptions options;

    private Context mContext;

    /**
     * Mode 1 shows the toggle, 3 shows the selection mark, and 2 shows neither but still reports
     * row clicks. Any other value shows neither and ignores clicks.
     */
    private int mViewType;

    private IDeviceItemListener mListener;

    public interface IDeviceItemListener {
        void onClickItem(int pos);

        void onDeviceSwitch(int pos, boolean isOn);
    }

    public DeviceManagerAdapter(Context context, List<CommonDevice> devices, int viewType, IDeviceItemListener listener) {
        mContext = context;
        mListener = listener;

        mInflater = LayoutInflater.from(context);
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

        mDevices = devices;
        mViewType = viewType;
    }

    /**
     * notifyDataSetChanged is needed because control visibility is decided only in
     * onBindViewHolder, so rows already on screen would keep the old mode without it.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
        this.notifyDataSetChanged();
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.device_manager_list_item, parent, false);
        return new DeviceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, final int position) {
        CommonDevice commonDevice = mDevices.get(position);
        holder.tvDeviceName.setText(commonDevice.getNickname());
        ImageLoader.getInstance().displayImage(commonDevice.getLicon(), holder.ivDeviceIcon, options);

        // view type 3 shows the selection check box, view type 1 shows the auto-update toggle
        if (mViewType == 3) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.ivSelect.setImageResource(commonDevice.isSelect() ? R.mipmap.common_check_box_check_state : R.mipmap.icon_unselected);
            holder.toggleButton.setVisibility(View.GONE);
        } else if (mViewType == 1) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.ivSelect.setVisibility(View.GONE);
            if (commonDevice.isAutoUpdate()) {
                holder.toggleButton.setToggleOn();
            } else {
                holder.toggleButton.setToggleOff();
            }
        } else {
            holder.toggleButton.setVisibility(View.GONE);
            holder.ivSelect.setVisibility(View.GONE);
        }

        // The listener is recreated on each bind and reads mViewType when the click happens, so
        // clicks are forwarded only in modes 2 and 3.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mViewType == 2 || mViewType == 3)
                        mListener.onClickItem(position);
                }
            }
        });

        // Forwarded in any mode, but the toggle is only visible, and so only usable, in mode 1.
        holder.toggleButton.setOnToggleChanged((isOn) -> {
            if (mListener != null) {
                mListener.onDeviceSwitch(position, isOn);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mDevices != null ? mDevices.size() : 0;
    }

    /**
     * Looks up the child views once per inflated row so that rebinding does no findViewById calls.
     */
    public static class DeviceListViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView ivDeviceIcon;
        TextView tvDeviceName;
        ImageView ivSelect;
        ToggleButton toggleButton;

        public DeviceListViewHolder(View view) {
            super(view);
            itemView = view;
            ivDeviceIcon = view.findViewById(R.id.ivDeviceIcon);
            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            ivSelect = view.findViewById(R.id.ivSelect);
            toggleButton = view.findViewById(R.id.toggle_auto);
        }
    }
}
