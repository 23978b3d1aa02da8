/*
 * Shows the people recognized by one camera, grouped under the relation names the server returns.
 * Each onResume fetches the relation list first and, only if it is non-empty, requests the person
 * list for the camera uuid taken from the launching intent. The members are then bucketed by
 * relation name into mMemberGroupList, which GroupAdapter renders as one row per group, each
 * holding a grid fed by its own MemberAdapter. Tapping a portrait opens the add/edit screen for
 * that person. The relation, member and group lists are shared fields written by network callbacks
 * and read by both adapters.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CameraMemberInfo;
import com.valtetro.ydservice.model.MemberGroupInfo;
import com.valtetro.ydservice.model.RelationInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomPtrFrameLayout;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ExpandedGridView;
import com.norbetro.valtetro.oss.OssServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CatCameraRemarkMemberActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.ptr)
    CustomPtrFrameLayout pullToRefresh;
    @BindView(R.id.recycler_members)
    RecyclerView recycler_members;
    @BindView(R.id.ll_default_image)
    LinearLayout ll_default_image;

    /**
     * Sent as page_size; since initData always asks for the first page, one load covers at most
     * 100 members.
     */
    private int PAGE_COUNT = 100;

    /**
     * Camera identifier from the intent extra "uuid"; used for the OSS setup and the person-list
     * request, and passed on to the detail screen.
     */
    private String mUuid = "";
    private List<CameraMemberInfo> mMemberList = new ArrayList<>();
    private List<RelationInfo> mRelationList = new ArrayList<>();
    /**
     * Rebuilt from the two lists above on every successful member fetch; GroupAdapter reads only
     * this list.
     */
    private List<MemberGroupInfo> mMemberGroupList = new ArrayList<>();
    private GroupAdapter mGroupAdapter = null;
    private MemberAdapter mMemberAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_remark_member);

        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        // Set up here, before MemberAdapter asks OssServiceManager for any portrait URL.
        OssServiceManager.initialize(this, mUuid, null);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the groups each time the screen returns
        // to the foreground, e.g. after editing a person in the screen opened by openPersonDetail.
        initData();
    }

    private void initView()
    {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId())
                {
                    case R.id.iv_left:
                    {
                        finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        initPtr();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_members.setLayoutManager(linearLayoutManager);
        mGroupAdapter = new GroupAdapter();
        recycler_members.setAdapter(mGroupAdapter);
    }

    /**
     * Adds a divider drawn with camera_member_line between group rows; it touches only the
     * RecyclerView, not the pull-to-refresh layout.
     */
    public void initPtr() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.camera_member_line));
        recycler_members.addItemDecoration(dividerItemDecoration);
    }

    private void initData()
    {
        // Always starts at page 1; getData forwards this as page_start.
        int page = 1;
        getData(page);
    }

    private void getData(int page)
    {
        final int offset = page;

        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/face/relation_list");
        GlobalParam.gHttpMethod.getRelationList(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Action 1 tells getMembers to replace the cached members rather than append to
                // them.
                int action = 1;

                mRelationList = (List<RelationInfo>)objects[0];
                // When the relation list is null or empty, no member request is sent and the views
                // keep their current visibility; errors from this request are ignored.
                if (mRelationList != null && mRelationList.size() > 0)
                {
                    getMembers(offset, action);
                }
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    private void getMembers(int offset, int action)
    {
        // getGeneralParam can return null, in which case no request is sent and nothing on screen
        // changes.
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/face/get_person_list");
        if (params == null)
        {
            return;
        }

        params.put("uuid", mUuid);
        // The logged-in user's phone number is sent as the user id.
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        params.put("page_start", offset);
        params.put("page_size", PAGE_COUNT);

        final int actionType = action;
        GlobalParam.gHttpMethod.getCameramembers(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<CameraMemberInfo> list = (List<CameraMemberInfo>)objects[0];
                if (list != null && list.size() > 0)
                {
                    // Action 1 replaces the cached members with this page; any other value
                    // appends, so repeated pages would accumulate.
                    if (actionType == 1)
                    {
                        mMemberList = list;
                    }
                    else
                    {
                        mMemberList.addAll(list);
                    }
                    // group the members by their relation name
                    mMemberGroupList.clear();
                    // Builds one group per relation, in server order, each collecting the members
                    // whose relation name matches ignoring case. A member matching no relation
                    // appears in no group, and duplicate relation names yield duplicate groups.
                    for (int i = 0; i<mRelationList.size();i++)
                    {
                        MemberGroupInfo memberGroupInfo = new MemberGroupInfo();
                        memberGroupInfo.setRelationName(mRelationList.get(i).getRelation_name());
                        List<CameraMemberInfo> memberInfos = new ArrayList<>();
                        for (int j = 0; j<mMemberList.size();j++)
                        {
                            if (mMemberList.get(j).getRelation_name().equalsIgnoreCase(mRelationList.get(i).getRelation_name()))
                            {
                                memberInfos.add(mMemberList.get(j));
                            }
                        }
                        memberGroupInfo.setMemberList(memberInfos);

                        mMemberGroupList.add(memberGroupInfo);
                    }

                    // drop groups without members
                    for (int i = 0; i < mMemberGroupList.size();i++)
                    {
                        if (mMemberGroupList.get(i).getMemberList() == null || mMemberGroupList.get(i).getMemberList().size() <= 0)
                        {
                            mMemberGroupList.remove(i);
                        }
                    }

                    // Iterator.remove lets empty groups be dropped during traversal without a
                    // ConcurrentModificationException.
                    Iterator<MemberGroupInfo> iterator = mMemberGroupList.iterator();
                    while (iterator.hasNext())
                    {
                        MemberGroupInfo temp = iterator.next();
                        if (temp.getMemberList() == null || temp.getMemberList().size() <= 0)
                        {
                            iterator.remove();
                        }
                    }

                    // The list stays visible even if every group was dropped, because only an
                    // empty member response shows the placeholder.
                    mGroupAdapter.notifyDataSetChanged();
                    ll_default_image.setVisibility(View.GONE);
                    pullToRefresh.setVisibility(View.VISIBLE);
                }
                else
                {
                    // A null or empty member list swaps the list for the placeholder image.
                    ll_default_image.setVisibility(View.VISIBLE);
                    pullToRefresh.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(int i, String s) {
                // Both failure callbacks show the server's message as a short toast and leave the
                // current views unchanged.
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int i, String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the edit screen for the tapped member, passing the member object (so CameraMemberInfo
     * must be Parcelable or Serializable for putExtra), the camera uuid and 3 under "from".
     */
    public void openPersonDetail(CameraMemberInfo memberInfo)
    {
        Intent intent = new Intent(this, CatCameraAddRemarkMemberActivity.class);
        intent.putExtra("person", memberInfo);
        intent.putExtra("uuid", mUuid);
        int RESULTCode_CameraAddMember = 3;
        intent.putExtra("from", RESULTCode_CameraAddMember);

        startActivity(intent);
    }

    /**
     * Grid adapter for the members of one group row; it holds the group's list by reference.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<CameraMemberInfo> mList = null;

        public MemberAdapter(List<CameraMemberInfo> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable key, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holderTag;
            View listItem;
            // Each view is inflated once and then recycled, with its ViewHolder stored as the view
            // tag so later calls skip findViewById.
            if (convertView == null) {
                holderTag = new ViewHolder();
                listItem = LayoutInflater.from(mContext).inflate(R.layout.camera_member_list_item, null);

                holderTag.portrait = (CircleImageView) listItem.findViewById(R.id.civ_member_portrait);
                holderTag.name = (TextView) listItem.findViewById(R.id.tv_member_nikename);

                listItem.setTag(holderTag);
            } else {
                holderTag = (ViewHolder) convertView.getTag();
                listItem = convertView;
            }

            // The portrait URL is resolved asynchronously from the member's bucket and icon. On
            // success the image loader fills the holder's portrait; on failure the view keeps
            // whatever image it already shows.
            OssServiceManager.getInstance(mContext, mUuid).getUrl(mUuid, mList.get(position).getBucket(), mList.get(position).getIcon(), new OssServiceManager.GetUrlCallback() {
                @Override
                public void onSuccess(String url) {
                    ImageLoader.getInstance().displayImage(url, holderTag.portrait);
                }

                @Override
                public void onError(int i, String s) {

                }
            });
            holderTag.name.setText(mList.get(position).getPerson_name());

            // The listener captures this call's position, so a recycled view is re-pointed at its
            // new member on every getView.
            holderTag.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonDetail(mList.get(position));
                }
            });

            return listItem;
        }

        class ViewHolder {
            public TextView name;
            public CircleImageView portrait;
        }
    }

    /**
     * One row per MemberGroupInfo: the relation name as a header, followed by an ExpandedGridView
     * of that group's members.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.camera_members_list_item, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            MemberGroupInfo memberGroupInfo = mMemberGroupList.get(position);
            holder.tv_relation_name.setText(memberGroupInfo.getRelationName());
            // A new MemberAdapter is built on every bind, so a recycled row always shows the group
            // now at this position.
            MemberAdapter memberAdapter = new MemberAdapter(memberGroupInfo.getMemberList());
            holder.gridview_members.setAdapter(memberAdapter);
        }

        @Override
        public int getItemCount() {
            return mMemberGroupList.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            /**
             * Field initializers run after super(itemView) in the constructor, so itemView is
             * already set when these lookups run.
             */
            TextView tv_relation_name = (TextView) itemView.findViewById(R.id.tv_relation_name);
            ExpandedGridView gridview_members = (ExpandedGridView) itemView.findViewById(R.id.gridview_members);

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
