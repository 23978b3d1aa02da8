/*
 * Lists the members sharing a camera, one row per entry in authList. memberList serves only as a
 * lookup table, joined by userid, for the avatar and nickname. Both lists are supplied from
 * outside through setters. Each bind searches memberList for the row's user, then sets the name,
 * the userid and either the administrator or the share-status label. Taps on the avatar or the row
 * report the row position through IMemberRecyclerViewListener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class CatCameraMembersListAdapter extends RecyclerView.Adapter<CatCameraMembersListAdapter.MyViewHolder>
{
	/**
	 * Drives the row count. It starts empty, so nothing shows until setAuthList is called.
	 */
	private List<AuthMemberInfo> authList = new ArrayList<AuthMemberInfo>();
	private List<MemberInfo> memberList = new ArrayList<MemberInfo>();

	private Context CTX;
	private LayoutInflater inflater;
	private IMemberRecyclerViewListener listener;


	public CatCameraMembersListAdapter(Context context)
	{
		this.CTX = context;
		this.inflater = LayoutInflater.from(this.CTX);
	}

	
	/**
	 * Only swaps the reference and does not notify, so rows are not rebound until the caller
	 * triggers a refresh.
	 */
	public void setAuthList(List<AuthMemberInfo> authList) {
		this.authList = authList;
	}


	public void setMemberList(List<MemberInfo> memberList) {
		this.memberList = memberList;
	}


	public void setListener(IMemberRecyclerViewListener listener) {
		this.listener = listener;
	}


	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = inflater.inflate(R.layout.cat_camera_members_list_item, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position)
	{
		// Linear search of memberList for each bound row. If no userid matches, the row's views
		// keep the cleared defaults set here.
		ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
		holder.iv_icon.setImageResource(R.mipmap.user_default);
		holder.tv_name.setText("");
		holder.tv_open_type.setText("");
		holder.tv_administrator.setVisibility(View.GONE);
		holder.tv_cat_camera_cancel_share.setVisibility(View.GONE);
		// authList.get(position) is read again on each pass. If several members share the userid,
		// the last match wins.
		for (int i = 0; i < memberList.size(); i++)
		{
			MemberInfo memberInfo = memberList.get(i);
			AuthMemberInfo authMemberInfo = authList.get(position);
			if (authMemberInfo.getUserid().equals(memberInfo.getUserid()))
			{
				if (TextUtils.isEmpty(memberInfo.getAvatar()))
				{
					holder.iv_icon.setImageResource(R.mipmap.user_default);
				} else {
					ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), holder.iv_icon);
				}
				String name = memberInfo.getNickname();
	    		// Names over 8 characters are cut to the first 3, then "...", then the last 3, so
	    		// abcdefghij becomes abc...hij. A long name equal to the logged-in user's phone
	    		// shows as 我 instead. Names of 8 or fewer are never replaced.
	    		if (name.length() > 8)
	    		{
	    			if (TextUtils.equals(name, GlobalParam.mUserInfo.getPhone())) {
						name = "我";
					} else {
						name = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
					}
	    		}
	    		
	    		
	    		// Role 1 marks the administrator. Any other role gets a share status: accepted 1
	    		// shows 等待接受 in orange, and any other value shows 已接受授权 in grey.
	    		if (authMemberInfo.getRole() == 1)
	    		{
	    			holder.tv_administrator.setVisibility(View.VISIBLE);
					holder.tv_cat_camera_cancel_share.setVisibility(View.GONE);
	    		} else {
	    			holder.tv_administrator.setVisibility(View.GONE);
					holder.tv_cat_camera_cancel_share.setVisibility(View.VISIBLE);
					if (authMemberInfo.getAccepted() == 1)
					{
						holder.tv_cat_camera_cancel_share.setText("等待接受");
						holder.tv_cat_camera_cancel_share.setTextColor(Color.parseColor("#FF8C00"));
					} else {
						holder.tv_cat_camera_cancel_share.setText("已接受授权");
						holder.tv_cat_camera_cancel_share.setTextColor(Color.parseColor("#AAAAAA"));
					}
	    		}

	    		
				holder.tv_name.setText(name);
				// The second text line shows the userid from authList rather than any member
				// field.
				holder.tv_open_type.setText(authMemberInfo.getUserid());
			}
		}

		// Both click targets report the adapter position captured at bind time. The listener must
		// be set before any tap.
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < memberList.size(); i++)
				{
					if (authList.get(position).getUserid().equals(memberList.get(i).getUserid()))
					{
						MemberInfo info = memberList.get(i);
					}
				}
				listener.memberItemOnClick(position);
			}
		});

		holder.lock_members_list_item.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listener.memberItemOnClick(position);
			}
		});
	}


	@Override
	public int getItemCount()
	{
		// One row per authorization entry, whether or not a matching member exists.
		return authList.size();
	}


	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_open_type;
		public TextView tv_administrator;
		public TextView tv_cat_camera_cancel_share;
		public RelativeLayout lock_members_list_item;

		public MyViewHolder(View itemView)
		{
			super(itemView);

			iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_open_type = (TextView) itemView.findViewById(R.id.tv_open_type);
			tv_administrator = (TextView) itemView.findViewById(R.id.tv_administrator);
			tv_cat_camera_cancel_share = (TextView) itemView.findViewById(R.id.tv_cat_camera_cancel_share);
			lock_members_list_item = (RelativeLayout) itemView.findViewById(R.id.lock_members_list_item);
		}
	}


	public interface IMemberRecyclerViewListener {
		void memberItemOnClick(int position);
	}
}
