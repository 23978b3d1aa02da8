/*
 * Shows one circular-avatar entry per item of authList, using memberList only to look up each
 * entry's avatar and nickname by user id. Three fixed ids stand for fingerprint, password and
 * door-card history and get fixed labels. An add_button id shows the add icon, and setIsCatCamera
 * must be called before setAuthList for that entry to be appended. Taps on an avatar report the
 * entry's position to the IMemberRecyclerViewListener.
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
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LockMemberRecyclerViewAdapter extends RecyclerView.Adapter<LockMemberRecyclerViewAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context CTX;

    /**
     * One row per entry. The list passed to setAuthList is kept by reference, not copied.
     */
    private List<AuthMemberInfo> authList = new ArrayList<>();
    private List<MemberInfo> memberList = new ArrayList<>();

    /**
     * Read only inside setAuthList, so changing it afterwards does not add or remove the add
     * entry.
     */
    private boolean mIsCatCamera = false;

    public LockMemberRecyclerViewAdapter(Context CTX) {
        this.CTX = CTX;
        inflater = LayoutInflater.from(CTX);
    }

    /**
     * addCatCameraMember appends to the caller's own list object, so each call made with the
     * camera flag set adds one more add entry to it.
     */
    public void setAuthList(List<AuthMemberInfo> authList) {
        this.authList = authList;
        if (mIsCatCamera)
            addCatCameraMember();
    }

    /**
     * Lookup table for avatars and names. Ids with no match here show a blank name and the default
     * picture.
     */
    public void setMemberList(List<MemberInfo> memberList) {
        this.memberList = memberList;
    }

    private IMemberRecyclerViewListener listener;

    public void setListener(IMemberRecyclerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public LockMemberRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.member_item, null);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String authKey = authList.get(position).getUserid();

        if (TextUtils.equals(authKey, "history_fp")) {
            holder.tv_name.setText("历史指纹");
            holder.iv_icon.setImageResource(R.mipmap.user_default);
        } else if (TextUtils.equals(authKey, "history_pwd")) {
            holder.tv_name.setText("历史密码");
            holder.iv_icon.setImageResource(R.mipmap.user_default);
        } else if (TextUtils.equals(authKey, "history_nfc")) {
            holder.tv_name.setText("历史门卡");
            holder.iv_icon.setImageResource(R.mipmap.user_default);
        } else if (TextUtils.equals(authKey, "add_button")) {
            // The add entry: no name, the add picture (a reused row would keep a member's).
            holder.tv_name.setText("");
            holder.iv_icon.setImageResource(R.mipmap.icon_add_member);
        } else {
            // Cancelling any pending avatar load and clearing the row first keeps a recycled row
            // from showing the previous member's avatar or name. It also leaves the row blank with
            // the default picture when no member matches.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
            holder.iv_icon.setImageResource(R.mipmap.user_default);
            holder.tv_name.setText("");
            for (int i = 0; i < memberList.size(); i++) {

                MemberInfo member = memberList.get(i);
                // The first member with the same user id fills the row. A nickname equal to the
                // signed-in user's phone number is shown as 我 (me).
                if (authKey.equals(member.getUserid())) {

                    String url = member.getAvatar();

                    if (TextUtils.isEmpty(url))
                        holder.iv_icon.setImageResource(R.mipmap.user_default);
                    else
                        ImageLoader.getInstance().displayImage(url, holder.iv_icon);

                    String name = member.getNickname();
                    if (TextUtils.equals(name, GlobalParam.mUserInfo.getPhone()))
                        name = "我";

                    holder.tv_name.setText(name);
                    break;
                }

            }
        }

        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < memberList.size(); i++) {
                    if (authList.get(position).getUserid().equals(memberList.get(i).getUserid())) {
                        MemberInfo member = memberList.get(i);
                    }
                }
                // Reports the position captured at bind time; the listener must be set before any
                // tap.
                listener.memberItemOnClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count includes any appended add entry.
        return authList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public CircleImageView iv_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface IMemberRecyclerViewListener {
        void memberItemOnClick(int position);
    }

    public void setIsCatCamera(boolean IsCatCamera) {
        this.mIsCatCamera = IsCatCamera;
    }

    /**
     * Builds an entry that carries only the add_button id, which onBindViewHolder draws as the add
     * icon.
     */
    private void addCatCameraMember() {
        AuthMemberInfo authMember = new AuthMemberInfo();
        authMember.setUserid("add_button");
        authList.add(authMember);
    }

}
