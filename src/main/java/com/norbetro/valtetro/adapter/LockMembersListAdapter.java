/*
 * Lists lock members one row per item of authList, each row showing an avatar, a name, an unlock
 * method and an administrator badge. Rows whose user id is one of three fixed history keys get
 * fixed labels for fingerprint, password or door-card history. Other rows take their avatar and
 * nickname from the memberList entry with the same user id, and their unlock method and role from
 * the auth entry itself. Tapping the avatar or the whole row reports the row's position to the
 * IMemberRecyclerViewListener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

public class LockMembersListAdapter extends RecyclerView.Adapter<LockMembersListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context CTX;

    /**
     * Kept by reference from setAuthList; the adapter shows one row per entry.
     */
    private List<AuthMemberInfo> authList = new ArrayList<>();
    private List<MemberInfo> memberList = new ArrayList<>();

    private boolean mIsCatCamera = false;

    public LockMembersListAdapter(Context CTX) {
        this.CTX = CTX;
        inflater = LayoutInflater.from(CTX);
    }

    /**
     * With the camera flag set, an add_button entry is appended to the caller's list itself. This
     * adapter has no label for it, so the row appears blank with the default picture unless a
     * member has that id.
     */
    public void setAuthList(List<AuthMemberInfo> authList) {
        this.authList = authList;
        if (mIsCatCamera)
            addCatCameraMember();
    }

    public void setMemberList(List<MemberInfo> memberList) {
        this.memberList = memberList;
    }

    private IMemberRecyclerViewListener listener;

    public void setListener(IMemberRecyclerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public LockMembersListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.lock_members_list_item, null);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String authKey = authList.get(position).getUserid();

        // Holders are reused, so every row is reset before it is filled: a pending avatar load is
        // cancelled, and the badge, name and unlock text are cleared.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
        holder.iv_icon.setImageResource(R.mipmap.user_default);
        holder.tv_administrator.setVisibility(View.GONE);
        holder.tv_name.setText("");
        holder.tv_open_type.setText("");

        // History rows get a fixed name and unlock-method label for fingerprint, password or door
        // card, and keep the default picture.
        if (TextUtils.equals(authKey, "history_fp")) {
            holder.tv_name.setText("历史指纹");
            holder.tv_open_type.setText("指纹开锁");
        } else if (TextUtils.equals(authKey, "history_pwd")) {
            holder.tv_name.setText("历史密码");
            holder.tv_open_type.setText("密码开锁");
        } else if (TextUtils.equals(authKey, "history_nfc")) {
            holder.tv_name.setText("历史门卡");
            holder.tv_open_type.setText("门卡开锁");
        } else {
            for (int i = 0; i < memberList.size(); i++) {

                MemberInfo member = memberList.get(i);
                AuthMemberInfo authMemberInfo = authList.get(position);

                if (authMemberInfo.getUserid().equals(member.getUserid())) {

                    String url = member.getAvatar();

                    if (TextUtils.isEmpty(url))
                        holder.iv_icon.setImageResource(R.mipmap.user_default);
                    else
                        ImageLoader.getInstance().displayImage(url, holder.iv_icon);

                    String name = member.getNickname();
                    // Only nicknames longer than 8 characters are changed. One equal to the
                    // signed-in user's phone number becomes 我 (me), and any other keeps its first
                    // and last 3 characters around an ellipsis, so abcdefghijk becomes abc...ijk.
                    // Names of 8 or fewer characters are shown unchanged.
                    if (name.length() > 8) {

                        if (TextUtils.equals(name, GlobalParam.mUserInfo.getPhone()))
                            name = "我";
                        else
                            name = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
                    }
                    // Role 1 shows the administrator badge; any other role hides it.
                    if (authMemberInfo.getRole() == 1) {
                        holder.tv_administrator.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_administrator.setVisibility(View.GONE);
                    }
                    holder.tv_name.setText(name);
                    // The unlock-method text comes from the auth entry, not from the member
                    // record.
                    holder.tv_open_type.setText(authMemberInfo.getOpenlocktype());
                    break;
                }

            }
        }

        // The avatar and the row both report the position captured at bind time. The listener must
        // be set before either is tapped.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < memberList.size(); i++) {
                    if (authList.get(position).getUserid().equals(memberList.get(i).getUserid())) {
                        MemberInfo member = memberList.get(i);
                    }
                }
                listener.memberItemOnClick(position);
            }
        });

        holder.lock_members_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.memberItemOnClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return authList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_open_type;
        public TextView tv_administrator;
        public CircleImageView iv_icon;
        public RelativeLayout lock_members_list_item;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_open_type = (TextView) itemView.findViewById(R.id.tv_open_type);
            tv_administrator = (TextView) itemView.findViewById(R.id.tv_administrator);
            lock_members_list_item = (RelativeLayout) itemView.findViewById(R.id.lock_members_list_item);
        }
    }

    public interface IMemberRecyclerViewListener {
        void memberItemOnClick(int position);
    }

    public void setIsCatCamera(boolean IsCatCamera) {
        this.mIsCatCamera = IsCatCamera;
    }

    /**
     * Appends an entry carrying only the add_button id to authList.
     */
    private void addCatCameraMember() {
        AuthMemberInfo authMember = new AuthMemberInfo();
        authMember.setUserid("add_button");
        authList.add(authMember);
    }

}
