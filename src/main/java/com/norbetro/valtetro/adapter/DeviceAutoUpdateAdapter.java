/*
 * Shows a description row followed by one row per device, each row with its name and a toggle for
 * automatic updates. Position 0 always holds the description. Positions 1 and up map to mList at
 * position minus 1, and that same offset index is what toggles report. Changes go to an
 * IDeviceAutoUpdateListener; the adapter does not write them back into mList.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.AutoUpdateEntity;
import com.norbetro.valtetro.customview.ToggleButton;

import java.util.List;

public class DeviceAutoUpdateAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<AutoUpdateEntity> mList;
    private final LayoutInflater mLayoutInflater;

    /**
     * Only position 0 uses the description type; getItemViewType gives every other position the
     * update type.
     */
    private static final int DES_TYPE = 0;
    private static final int UPDATE_TYPE = 1;

    private IDeviceAutoUpdateListener mListener;

    public DeviceAutoUpdateAdapter(Context context, List<AutoUpdateEntity> data) {
        mContext = context;
        mList = data;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case DES_TYPE:
                return new DeviceUpdateDesViewHolder(
                        mLayoutInflater.inflate(R.layout.device_auto_update_des_item, parent, false));
            case UPDATE_TYPE:
            default:
                return new DeviceUpdateViewHolder(
                        mLayoutInflater.inflate(R.layout.device_auto_update_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Description rows bind nothing; only device rows are filled in.
        if (holder instanceof DeviceUpdateViewHolder) {
            DeviceUpdateViewHolder viewHolder = (DeviceUpdateViewHolder) holder;
            // Adapter position 1 is list index 0 because of the leading description row.
            viewHolder.mDeviceName.setText(mList.get(position - 1).getDeviceName());
            if (mList.get(position - 1).isAutoUpdate()) {
                viewHolder.toggleButton.setToggleOn();
            } else {
                viewHolder.toggleButton.setToggleOff();
            }
            // The listener is looked up when the toggle fires, so it may be registered after
            // binding. The index passed is position - 1.
            viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    if (mListener != null) {
                        mListener.onUpdateChange(position - 1, on);
                    }
                }
            });
        }
    }

    public void setDeviceAutoUpdateListener(IDeviceAutoUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the description, so even an empty list shows one item; mList must be
        // non-null.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return DES_TYPE;
        } else {
            return UPDATE_TYPE;
        }
    }

    public static final class DeviceUpdateDesViewHolder extends RecyclerView.ViewHolder {
        private TextView mDeviceName;

        public DeviceUpdateDesViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class DeviceUpdateViewHolder extends RecyclerView.ViewHolder {

        private TextView mDeviceName;
        private ToggleButton toggleButton;

        public DeviceUpdateViewHolder(View itemView) {
            super(itemView);
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_auto);
        }
    }

    public interface IDeviceAutoUpdateListener {
        void onUpdateChange(int position, boolean on);
    }
}
