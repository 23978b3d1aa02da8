/*
 * Shows the user's devices as cells with one extra cell at the end that acts as an add button. The
 * item count is the device count plus one. The last position shows the add icon and a fixed label,
 * and clicking it stores the phone's current location under "user_position" and then calls
 * onClickAdd. Every other position shows the lock icon and the device nickname, and clicking it
 * passes that device to onClickDevice. Each cell's width is set to two sevenths of the parent's
 * measured width.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.entity.CommonDevice;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.List;

/**
 * 设备列表
 */
public class NewDeviceRecyclerViewAdapter extends RecyclerView.Adapter<NewDeviceRecyclerViewAdapter.DeviceViewHolder> {
    private Context mContext;
    /**
     * Held by reference from the caller and must be non-null, since its size plus one is the item
     * count.
     */
    private List<CommonDevice> mDevices;
    private LayoutInflater mInflater;
    private IDeviceRecyclerAdapterListener iDeviceRecyclerAdapterListener;

    public interface IDeviceRecyclerAdapterListener {

        void onClickAdd(View view);

        void onClickDevice(CommonDevice device);
    }

    public NewDeviceRecyclerViewAdapter(Context ctx, List<CommonDevice> mDevices, IDeviceRecyclerAdapterListener listener) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.mDevices = mDevices;
        this.iDeviceRecyclerAdapterListener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device, parent, false);
        // Multiplying before dividing keeps precision in integer math: a measured width of 1000
        // gives 2000 / 7 = 285, where 1000 / 7 * 2 would give 284.
        view.getLayoutParams().width = (parent.getMeasuredWidth() * 2) / 7;
        // Before the parent has been laid out its width is 0, so a fixed 400 px width is used
        // instead.
        if (parent.getWidth() == 0) {
            view.getLayoutParams().width = 400;
        }
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        // The last position is the add cell and has no element in mDevices. With 2 devices,
        // positions 0 and 1 are devices and position 2 is the add cell.
        if (position == getItemCount() - 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The location is written before onClickAdd is called, so it is already stored
                    // when the listener runs.
                    SPUtil.getInstance(mContext).put("user_position", DingUtils.getPhoneCurrentLocation(mContext));
                    iDeviceRecyclerAdapterListener.onClickAdd(holder.itemView);
                }
            });
            // Image and text are set in both branches because a holder used for the add cell can
            // be recycled for a device, and the reverse.
            holder.imageView.setImageResource(R.mipmap.icon_add_device);
            holder.textView.setText("添加设备");
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the device by the bound position when the click happens.
                    iDeviceRecyclerAdapterListener.onClickDevice(mDevices.get(position));
                }
            });
            holder.imageView.setImageResource(R.mipmap.icon_lock);
            holder.textView.setText(mDevices.get(position).getNickname());
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add cell, so an empty device list still shows one cell.
        return mDevices.size() + 1;
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageView;
        TextView textView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            textView = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }

    /**
     * Uses a fresh TextPaint with default typeface settings, so the width in pixels depends only
     * on the text and the size given.
     */
    public float getTextWidth(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }
}
