/*
 * Shows the members authorized for a sensor as avatar and name cells. Avatar and nickname come
 * from a separate member list, matched on userid. setAuthList stores the given list and appends a
 * synthetic entry with userid "add_button", which is drawn as an add-member icon with an empty
 * name. Clicking an icon finds the matching MemberInfo, or null when there is none, and passes it
 * with the auth entry to the listener. Neither setter posts a change notification, so the caller
 * must refresh the view after setting data.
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
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.SensorAuthMemberInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SensorMemberRecyclerViewAdapter extends RecyclerView.Adapter<SensorMemberRecyclerViewAdapter.MyViewHolder>  {

    private Context CTX;

    private LayoutInflater inflater;

    /**
     * After setAuthList this is the caller's own list, and addSensorMember appends to it directly,
     * so the caller's list also grows by one entry.
     */
    private List<SensorAuthMemberInfo> authList = new ArrayList<>();
    private List<MemberInfo> memberList = new ArrayList<>();

    private IMemberRecyclerViewListener listener;

    public SensorMemberRecyclerViewAdapter(Context ctx) {
        this.CTX = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Every call appends one add-button entry to the list passed in, so the list given must be
     * modifiable.
     */
    public void setAuthList (List<SensorAuthMemberInfo> list) {
        this.authList = list;

        addSensorMember();
    }

    /**
     * Rows already bound keep their old names and avatars until they are rebound.
     */
    public void setMemberList (List<MemberInfo> list) {
        this.memberList = list;
    }

    public void setListener(IMemberRecyclerViewListener listener) {
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;   //成员名字
        public CircleImageView iv_icon;   //成员头像

        public MyViewHolder(View view) {
            super(view);

            this.iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public SensorMemberRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent the root's layout_ attributes from XML are not applied, and
        // RecyclerView uses the layout manager's default params.
        View view = inflater.inflate(R.layout.member_item, null);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SensorMemberRecyclerViewAdapter.MyViewHolder holder, final int position) {

        //检查 用户在全局会员信息列表中的nickname 和 avatar属性
        String curMemberID = authList.get(position).getUserid();
        // The synthetic entry gets the add icon and an empty name; the loop below repeats this for
        // every member that does not match.
        if (TextUtils.equals(curMemberID, "add_button")) {
            //添加成员按钮
            holder.iv_icon.setImageResource(R.mipmap.icon_add_member);
            holder.tv_name.setText("");
        }
        // Linear scan of memberList for each row. If no member matches a real userid, the holder
        // keeps whatever avatar and name it last showed.
        for (int i = 0; i < memberList.size(); i ++) {
            MemberInfo info = memberList.get(i);
            if (curMemberID.equals(info.getUserid())) {

                //头像
                if (TextUtils.isEmpty(info.getAvatar())) {
                    holder.iv_icon.setImageResource(R.mipmap.user_default);
                } else {
                    ImageLoader.getInstance().displayImage(info.getAvatar(), holder.iv_icon);
                }

                String memberName = info.getNickname();
                // The nickname is shown as "我" when it equals the signed-in user's phone number.
                if (TextUtils.equals(memberName, GlobalParam.mUserInfo.getPhone())) {
                    memberName = "我";
                }
                // Names longer than 4 characters are cut to 3 plus "...", e.g. "Alexander" becomes
                // "Ale...", while a 4-character name stays whole.
                if (memberName.length() > 4) {
                    memberName = memberName.substring(0, 3) + "...";
                }
                //名字
                holder.tv_name.setText(memberName);

            } else if (TextUtils.equals(curMemberID, "add_button")) {

                //添加成员按钮
                holder.iv_icon.setImageResource(R.mipmap.icon_add_member);
                holder.tv_name.setText("");
            }
        }

        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemberInfo memberInfo = null;
                // No break, so the last match wins. memberInfo stays null when nothing matches,
                // which is the case for the add entry.
                for (int i = 0; i < memberList.size(); i ++) {
                    if (curMemberID.equals(memberList.get(i).getUserid())) {
                        memberInfo = memberList.get(i);
                    }
                }

                // A listener must be set before any click, since it is called without a null
                // check.
                listener.memberItemOnClick(memberInfo, authList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Includes the appended add-button entry.
        return authList.size();
    }


    //在列表末尾加上一个特殊的成员item，为添加按钮
    private void addSensorMember() {

        SensorAuthMemberInfo addMemberInfo = new SensorAuthMemberInfo();
        addMemberInfo.setUserid("add_button");
        authList.add(addMemberInfo);
    }

    public interface IMemberRecyclerViewListener {
        void memberItemOnClick(MemberInfo memberInfo, SensorAuthMemberInfo authMemberInfo);
    }
}
