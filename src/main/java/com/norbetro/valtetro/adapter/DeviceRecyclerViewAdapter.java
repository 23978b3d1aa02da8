/*
 * Builds a row of device tiles from a DeviceBaseInfo list plus one trailing add tile, so the item
 * count is the list size plus one. Position 0 is a spacer whose width depends on the list size and
 * whose icon is hidden, so element 0 of the list is never shown as a device. The last position
 * records the phone's location in SPUtil and then calls onClickAdd. The other positions show an
 * icon chosen by device type code and a nickname, shortened in the middle to fit the tile width.
 * That width, mWidth, is written in onCreateViewHolder and read in onBindViewHolder, so binding
 * uses the value from the most recently created holder.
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

import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.List;

public class DeviceRecyclerViewAdapter extends RecyclerView.Adapter<DeviceRecyclerViewAdapter.DeviceViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<DeviceBaseInfo> mData;

    /**
     * Pixel width of a normal tile, recorded before any spacer shrink. It stays 0 until the first
     * holder is created.
     */
    private int mWidth = 0;

    private final int ITEM_TYPE_SPACE = 1;
    private final int ITEM_TYPE_NORMAL = 2;

    private IDeviceRecyclerAdapterListener iDeviceRecyclerAdapterListener;

    /**
     * With a null context mInflater stays null, and onCreateViewHolder then returns null.
     */
    public DeviceRecyclerViewAdapter(Context context, List<DeviceBaseInfo> list, IDeviceRecyclerAdapterListener listener) {
        mContext = context;
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        }
        mData = list;
        iDeviceRecyclerAdapterListener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater != null) {
            View view = mInflater.inflate(R.layout.item_device, parent, false);

            // A tile is 2/7 of the parent's measured width, for example 1080 px gives 308. If the
            // parent has no laid-out width yet, it falls back to 400 px.
            view.getLayoutParams().width = parent.getMeasuredWidth() * 2 / 7;
            if (parent.getWidth() == 0) {
                view.getLayoutParams().width = 400;
            }

            mWidth = view.getLayoutParams().width;

            // Integer sizing of the spacer: two list elements (three items) give 308*3/4 = 231,
            // three give 308/4 = 77, and any other count gives 0.
            if (viewType == ITEM_TYPE_SPACE) {
                if (mData.size() == 2) {
                    view.getLayoutParams().width = view.getLayoutParams().width * 3 / 4;
                } else if (mData.size() == 3) {
                    view.getLayoutParams().width = view.getLayoutParams().width / 4;
                } else {
                    view.getLayoutParams().width = 0;
                }
            }

            return new DeviceViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        if (holder != null) {
            // Checked before position 0, so with an empty list (count 1) the only tile is the add
            // tile.
            if (position == this.getItemCount() - 1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The location is stored under "user_position" before the callback. The
                        // listener is called without a null check, so it must be non-null.
                        SPUtil.getInstance(mContext).put("user_position", DingUtils.getPhoneCurrentLocation(mContext));
                        iDeviceRecyclerAdapterListener.onClickAdd(holder.itemView);
                    }
                });
                holder.imageView.setImageResource(R.mipmap.icon_add_device);
                holder.textView.setText("添加设备");
            } else if (position == 0) {
                holder.imageView.setImageResource(R.mipmap.icon_lock);
                holder.imageView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time to pick the list element passed
                        // to the listener.
                        iDeviceRecyclerAdapterListener.onClickDevice(mData.get(position));
                    }
                });
                // Type codes are compared as strings, so getDeviceType must be non-null. Each
                // branch casts getDeviceObj to the class that goes with that code.
                if (mData.get(position).getDeviceType().equals("102")) {
                    holder.imageView.setImageResource(R.mipmap.icon_lock);
                    String nickName = ((LockInfo)mData.get(position).getDeviceObj()).getSettings().getNickname();
                    // Measured at 10 sp. If the text is too wide, w is the average pixels per
                    // character and len = floor(mWidth / w) - 2 characters are kept, half from
                    // each end around "...". For example, 20 characters at 400 px with mWidth 308
                    // gives w = 20 and len = 13, so the first 6 and last 6 characters are shown.
                    float textWidth = getTextWidth(nickName, DensityUtils.sp2px(mContext, 10.0F));
                    if (textWidth > mWidth) {
                        float w = textWidth / nickName.length();
                        int len = (int)(mWidth / w) -2;

                        String s1 = nickName.substring(0,len / 2);
                        String s2 = nickName.substring(nickName.length() - len / 2);
                        holder.textView.setText(s1 +  "..." + s2);
                    } else {
                        holder.textView.setText(nickName);
                    }
                } else if (mData.get(position).getDeviceType().equals("101")) {
                    holder.imageView.setImageResource(R.mipmap.icon_center_offline);
                    // The text is cleared first, so a hub with no settings shows an empty label
                    // and not a name left over from a recycled tile.
                    holder.textView.setText("");
                    if (((CenterInfo)mData.get(position).getDeviceObj()).getSettings() != null) {
                        String nickName = ((CenterInfo)mData.get(position).getDeviceObj()).getSettings().getNickname();
                        float textWidth = getTextWidth(nickName, DensityUtils.sp2px(mContext, 10.0F));
                        if (textWidth > mWidth) {
                            float w = textWidth / nickName.length();
                            int len = (int)(mWidth / w) -2;

                            String s1 = nickName.substring(0,len / 2);
                            String s2 = nickName.substring(nickName.length() - len / 2);
                            holder.textView.setText(s1 +  "..." + s2);
                        } else {
                            holder.textView.setText(nickName);
                        }
                    }
                } else if (mData.get(position).getDeviceType().equals("103")) {
                    holder.imageView.setImageResource(R.mipmap.icon_sensor);
                    String nickName;
                    // Prefers the settings nickname and falls back to the sensor object's own
                    // nickname when there are no settings.
                    if (((SensorInfo)mData.get(position).getDeviceObj()).getSettings() != null)
                        nickName = ((SensorInfo)mData.get(position).getDeviceObj()).getSettings().getNickname();
                    else
                        nickName = ((SensorInfo)mData.get(position).getDeviceObj()).getNickname();
                    float textWidth = getTextWidth(nickName, DensityUtils.sp2px(mContext, 10.0F));
                    if (textWidth > mWidth) {
                        float w = textWidth / nickName.length();
                        int len = (int)(mWidth / w) -2;

                        String s1 = nickName.substring(0,len / 2);
                        String s2 = nickName.substring(nickName.length() - len / 2);
                        holder.textView.setText(s1 +  "..." + s2);
                    } else {
                        holder.textView.setText(nickName);
                    }
                } else if (mData.get(position).getDeviceType().equals("104")) {
                    holder.imageView.setImageResource(R.mipmap.icon_door_mirror);
                    if (((CatCameraInfo)mData.get(position).getDeviceObj()).getSettings() != null) {
                        String nickName = ((CatCameraInfo)mData.get(position).getDeviceObj()).getSettings().getNickname();
                        // A null settings nickname shows "Cat" and returns before any measuring.
                        if (nickName == null) {
                            holder.textView.setText("Cat");
                            return;
                        }

                        float textWidth = getTextWidth(nickName, DensityUtils.sp2px(mContext, 10.0F));
                        if (textWidth > mWidth) {
                            float w = textWidth / nickName.length();
                            int len = (int)(mWidth / w) -2;

                            String s1 = nickName.substring(0,len / 2);
                            String s2 = nickName.substring(nickName.length() - len / 2);
                            holder.textView.setText(s1 +  "..." + s2);
                        } else {
                            holder.textView.setText(nickName);
                        }
                    } else {
                        // Without settings, the camera object's own nickname is measured and
                        // shortened the same way.
                        String nickName = ((CatCameraInfo)mData.get(position).getDeviceObj()).getNickname();
                        float textWidth = getTextWidth(nickName, DensityUtils.sp2px(mContext, 10.0F));
                        if (textWidth > mWidth) {
                            float w = textWidth / nickName.length();
                            int len = (int)(mWidth / w) -2;

                            String s1 = nickName.substring(0,len / 2);
                            String s2 = nickName.substring(nickName.length() - len / 2);
                            holder.textView.setText(s1 +  "..." + s2);
                        } else {
                            holder.textView.setText(nickName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add tile at the end.
        return mData.size() + 1;
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            textView = (TextView) itemView.findViewById(R.id.tv_device_name);
        }

        View itemView;
        TextView textView;
        ImageView imageView;
    }

    /**
     * Uses a fresh TextPaint with the default typeface, and fontSize is in pixels, so the result
     * only approximates the TextView's real rendering.
     */
    public float getTextWidth(String text, float fontSize) {
        TextPaint pt = new TextPaint();
        pt.setTextSize(fontSize);
        float fltextWidth = pt.measureText(text);
        return fltextWidth;
    }

    /**
     * Only position 0 gets the spacer type, which onCreateViewHolder uses to shrink that tile's
     * width.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_SPACE;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    public interface IDeviceRecyclerAdapterListener {
        void onClickAdd(View v);

        void onClickDevice(DeviceBaseInfo deviceInfo);
    }
}
