/*
 * Lists the devices of a center as icon-and-name cells and reports taps on an icon to an
 * IMemberRecyclerViewListener. Each cell's look depends on the device type string. For "102" the
 * device object is read as LockInfo and for "103" as SensorInfo. Both branches pick an online or
 * offline icon and build a shortened display name. The list is set from outside and must be in
 * place before the RecyclerView asks for items.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CenterMemberRecyclerViewAdapter extends RecyclerView.Adapter<CenterMemberRecyclerViewAdapter.MyViewHolder>{
    private List<DeviceBaseInfo> authList = new ArrayList<>();
    private Context CTX;
    private LayoutInflater inflater;
    private IMemberRecyclerViewListener listener;

    public CenterMemberRecyclerViewAdapter(Context CTX) {
        this.CTX = CTX;
        inflater = LayoutInflater.from(CTX);
    }

    /**
     * Keeps the caller's list reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards; the list must be non-null because getItemCount calls size()
     * on it.
     */
    public void setCenterDeviceMemberList(List<DeviceBaseInfo> authList){
        this.authList = authList;
    }

    public void setListener(IMemberRecyclerViewListener listener){
        this.listener = listener;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.center_device_member_item,null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        DeviceBaseInfo deviceBaseInfo = authList.get(position);
        // The default label "我" stays when the nickname equals the logged-in user's phone.
        String name = "我";
        // Type "102" casts the device object to LockInfo. The icon shows the online image only
        // when getOnoff_line() is 1, and the name is written only when settings exist.
        if(TextUtils.equals(deviceBaseInfo.getDeviceType(), "102")){
            LockInfo lockInfo = (LockInfo) deviceBaseInfo.getDeviceObj();
            if (lockInfo != null && lockInfo.getOnoff_line() == 1){
                holder.iv_icon.setImageResource(R.mipmap.up_locked);
            }else {
                holder.iv_icon.setImageResource(R.mipmap.lock);
            }
            if(lockInfo!=null&&lockInfo.getSettings()!=null){
                String nickname = lockInfo.getSettings().getNickname();
                // Reads GlobalParam.mUserInfo directly, so a user must be loaded before binding.
                if(!TextUtils.equals(nickname, GlobalParam.mUserInfo.getPhone())){
                    name = nickname;
                }
                // Names longer than 8 characters keep their first and last 3, e.g. "FrontDoorLock"
                // (13 chars) becomes "Fro...ock". A null nickname skips this and is passed to
                // setText as is.
                if(name != null && name.length()>8){
                    name = name.substring(0,3)+"..."+name.substring(name.length()-3,name.length());
                }
                holder.tv_name.setText(name);
            }
        }else   if(TextUtils.equals(deviceBaseInfo.getDeviceType(), "103")){
            SensorInfo sensorInfo = (SensorInfo) deviceBaseInfo.getDeviceObj();
            if(sensorInfo != null && sensorInfo.getOnoff_line()==1){
                holder.iv_icon.setImageResource(R.mipmap.icon_sensor_online);
            }else{
                holder.iv_icon.setImageResource(R.mipmap.icon_sensor);
            }
            if(sensorInfo!=null&&sensorInfo.getSettings()!=null){
                String nickname = sensorInfo.getSettings().getNickname();
                if(!TextUtils.equals(nickname, GlobalParam.mUserInfo.getPhone())){
                    name = nickname;
                }
                if(name != null && name.length()>8){
                    name = name.substring(0,3)+"..."+name.substring(name.length()-3,name.length());
                }
                holder.tv_name.setText(name);
            }
        }
        // Only the icon is clickable. The listener is called without a null check, so register it
        // before the user can tap.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.memberItemOnClick(authList.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return authList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public CircleImageView iv_icon;
        public TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


    public interface IMemberRecyclerViewListener{
        public void memberItemOnClick(DeviceBaseInfo deviceBaseInfo);
    }
}
