/*
 * Shows, in a vertical RecyclerView, which members have listened to a voice message and which have
 * not. onCreate reads the listen-state list from the intent and regroups it with getSortData into
 * header rows and member rows. It then hands the same list object to the adapter. Each onResume
 * requests a member list from the server, choosing the request by the role extra. It copies
 * nicknames and avatars onto entries with a matching user id and then refreshes the adapter, which
 * draws type 1 items as group headers and all others as member rows.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.VoiceListenMember;
import com.valtetro.ydservice.model.VoiceMember;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoiceMessageListenStateActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.rv_listen)

    RecyclerView rv_listen;

    /**
     * Holds the rows the adapter shows, headers included. onCreate replaces this initial empty
     * list with the regrouped intent data, and the network callbacks change its items in place.
     */
    private List<VoiceListenMember> mVoiceMemberList = new ArrayList<>();
    /**
     * Overwritten by each getMemberList response and used only for the name and avatar lookup
     * there.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();


    /**
     * Read from the role extra with 2 as the default. The value 1 makes onResume call
     * getMemberList; any other value makes it call getDeviceMembersList.
     */
    private int mRole;
    private String mUuid;

    private ListenStateRecyclerViewAdapter mListenStateRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_message_listen_state);
        ButterKnife.bind(this);
        mRole = getIntent().getIntExtra("role", 2);
        mUuid = getIntent().getStringExtra("uuid");

        // The extra is cast unchecked to a list of VoiceListenMember. getSortData then builds a
        // new list from it, and that new list replaces this reference.
        mVoiceMemberList = (List<VoiceListenMember>) getIntent().getSerializableExtra("listen_state_list");
        mVoiceMemberList = getSortData(mVoiceMemberList);

        mListenStateRecyclerViewAdapter = new ListenStateRecyclerViewAdapter(this);
        // The adapter and the activity share one list object, so the in-place updates made in the
        // callbacks appear once notifyDataSetChanged runs.
        mListenStateRecyclerViewAdapter.setmData(mVoiceMemberList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_listen.setLayoutManager(linearLayoutManager);
        rv_listen.setAdapter(mListenStateRecyclerViewAdapter);
        initView();
    }

    public void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; other title bar actions do nothing here.
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume instead of onCreate refreshes names and avatars each time the
        // activity comes back to the foreground.
        if (mRole == 1) {
            getMemberList();
        } else {
            getDeviceMembersList();
        }
    }

    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // obj[0] is taken to be the member list. A null or empty list leaves the rows and
                // the adapter unchanged.
                mMemberList = (List<MemberInfo>) obj[0];
                if (mMemberList != null && mMemberList.size() > 0) {
                    // For each row, the loop scans the members for the first one with the same
                    // user id and copies its nickname and avatar; TextUtils.equals also treats two
                    // nulls as equal. Rows without a match keep their current values, and the cost
                    // is rows times members comparisons.
                    for (int i = 0; i < mVoiceMemberList.size(); ++i) {
                        VoiceListenMember voiceMember = mVoiceMemberList.get(i);
                        for (int j = 0; j < mMemberList.size(); ++j) {
                            MemberInfo member = mMemberList.get(j);
                            if (TextUtils.equals(voiceMember.getUserid(), member.getUserid())) {
                                voiceMember.setUsername(member.getNickname());
                                voiceMember.setAvatar(member.getAvatar());
                                break;
                            }
                        }
                    }
                    // mVoiceMemberList is the list the adapter already holds, so
                    // notifyDataSetChanged is what makes the new names and avatars appear.
                    mListenStateRecyclerViewAdapter.setmData(mVoiceMemberList);
                    mListenStateRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int statusCode, String content) {

            }

            @Override
            public void onWrong(int errorCode, String description) {

            }
        });

    }

    private void getDeviceMembersList() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/device/member/");
        params.put("uuid", mUuid);
        params.put("hasDevice", 2);
        GlobalParam.gHttpMethod.getMasterDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                List<DeviceMemberInfo> deviceMemberInfoList = (List<DeviceMemberInfo>) obj[0];
                // Uses the same matching as getMemberList, but against the device members; a null
                // or empty response changes nothing.
                if (deviceMemberInfoList != null && deviceMemberInfoList.size() > 0) {
                    for (int i = 0; i < mVoiceMemberList.size(); ++i) {
                        VoiceListenMember voiceMember = mVoiceMemberList.get(i);
                        for (int j = 0; j < deviceMemberInfoList.size(); ++j) {
                            DeviceMemberInfo deviceMemberInfo = deviceMemberInfoList.get(j);
                            if (TextUtils.equals(voiceMember.getUserid(), deviceMemberInfo.getUserid())) {
                                voiceMember.setUsername(deviceMemberInfo.getNickname());
                                voiceMember.setAvatar(deviceMemberInfo.getAvatar());
                                break;
                            }
                        }
                    }
                    mListenStateRecyclerViewAdapter.setmData(mVoiceMemberList);
                    mListenStateRecyclerViewAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(int statusCode, String content) {

            }

            @Override
            public void onWrong(int errorCode, String description) {

            }
        });
    }

    // Listened members first, then the rest; each non-empty group is preceded by a header row.
    private List<VoiceListenMember> getSortData(List<VoiceListenMember> voiceListListenMember) {
        // Example: entries with (is_played, time) of (2, 5), (1, 3), (2, 1) become the listened
        // header with count 2, then the rows with times 1 and 5, then the not-listened header with
        // count 1, then the row with time 3. An empty input gives an empty list.
        List<VoiceListenMember> memberList = new ArrayList<>();
        List<VoiceListenMember> listenedVoiceMembers = new ArrayList<>();
        List<VoiceListenMember> unListenVoiceMembers = new ArrayList<>();
        for (int i = 0; i < voiceListListenMember.size(); ++i) {
            VoiceListenMember voiceMember = voiceListListenMember.get(i);
            // Every incoming entry is marked as type 2 so the adapter draws it as a member row,
            // whatever type it carried before.
            voiceMember.setType(2);
            // Only is_played equal to 2 counts as listened; every other value, not just 1, goes to
            // the second group.
            if (voiceMember.getIs_played() == 2) {
                listenedVoiceMembers.add(voiceMember);
            } else {
                unListenVoiceMembers.add(voiceMember);
            }
        }
        // Each group is sorted by ascending time. Collections.sort is stable, so entries with
        // equal times keep their incoming order.
        Collections.sort(listenedVoiceMembers, new VoiceListenMemberComparator());
        Collections.sort(unListenVoiceMembers, new VoiceListenMemberComparator());

        // A header row is a type 1 item. Its is_played value tells onBindViewHolder which label
        // and background to use, and its count is the size of the group below it.
        VoiceListenMember listened = new VoiceListenMember();
        listened.setType(1);
        listened.setIs_played(2);
        listened.setCount(listenedVoiceMembers.size());

        if (listenedVoiceMembers.size() > 0) {
            memberList.add(listened);
        }
        memberList.addAll(listenedVoiceMembers);


        VoiceListenMember unListen = new VoiceListenMember();
        unListen.setType(1);
        unListen.setIs_played(1);
        unListen.setCount(unListenVoiceMembers.size());
        if (unListenVoiceMembers.size() > 0) {
            memberList.add(unListen);
        }
        memberList.addAll(unListenVoiceMembers);
        return memberList;
    }

    /**
     * Draws the list built by getSortData. mData must be set through setmData before the
     * RecyclerView asks for items, because getItemCount reads its size directly.
     */
    class ListenStateRecyclerViewAdapter extends RecyclerView.Adapter {

        final int RECYCLER_TYPE_HEAD = 1;
        final int RECYCLER_TYPE_MEMBER = 2;

        List<VoiceListenMember> mData;
        private Context CTX;

        public List<VoiceListenMember> getmData() {
            return mData;
        }

        public void setmData(List<VoiceListenMember> mData) {
            this.mData = mData;
        }

        public ListenStateRecyclerViewAdapter(Context CTX) {
            this.CTX = CTX;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Any type other than 1 maps to the member type, so only these two view types ever
            // reach onCreateViewHolder.
            int viewType = mData.get(position).getType();
            if (viewType == RECYCLER_TYPE_HEAD) {
                return RECYCLER_TYPE_HEAD;
            }
            return RECYCLER_TYPE_MEMBER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType returns only the two types handled below, so holder is always
            // assigned before it is returned.
            RecyclerView.ViewHolder holder = null;
            if (viewType == RECYCLER_TYPE_HEAD) {
                holder = new ListenStateHeadViewHolder(LayoutInflater.from(CTX).inflate(R.layout.item_voice_message_listen_state_head, null));
            } else if (viewType == RECYCLER_TYPE_MEMBER) {
                holder = new ListenStateMemberViewHolder(LayoutInflater.from(CTX).inflate(R.layout.item_voice_message_listen_state_member, null));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VoiceListenMember voiceListenMember = mData.get(position);
            if (getItemViewType(position) == RECYCLER_TYPE_HEAD) {
                ListenStateHeadViewHolder listenStateHeadViewHolder = (ListenStateHeadViewHolder) holder;
                // Headers built with is_played 2 get the listened label and shape; the other
                // header gets the not-listened label and shape.
                if (voiceListenMember.getIs_played() == 2) {
                    listenStateHeadViewHolder.tv_state.setText("已收听");
                    listenStateHeadViewHolder.ll_count.setBackgroundResource(R.drawable.voice_listened_state_count_shape);
                } else {
                    listenStateHeadViewHolder.tv_state.setText("未收听");
                    listenStateHeadViewHolder.ll_count.setBackgroundResource(R.drawable.voice_not_listen_state_count_shape);
                }
                // Appending an empty string turns the count into text for setText.
                listenStateHeadViewHolder.tv_count.setText(voiceListenMember.getCount() + "");
            } else if (getItemViewType(position) == RECYCLER_TYPE_MEMBER) {
                ListenStateMemberViewHolder listenStateMemberViewHolder = (ListenStateMemberViewHolder) holder;
                listenStateMemberViewHolder.tv_name.setText(DingUtils.getLimitLengthName(voiceListenMember.getUsername()));
                // Rows with a null or empty avatar show the bundled default image instead of
                // loading through ImageLoader.
                if (TextUtils.isEmpty(voiceListenMember.getAvatar())) {
                    listenStateMemberViewHolder.iv_icon.setImageResource(R.mipmap.user_default);
                } else {
                    ImageLoader.getInstance().displayImage(voiceListenMember.getAvatar(), listenStateMemberViewHolder.iv_icon);
                }
            }
        }

        /**
         * Views are looked up once per holder and reused whenever RecyclerView rebinds the holder
         * to another header row.
         */
        class ListenStateHeadViewHolder extends RecyclerView.ViewHolder {

            TextView tv_state;
            TextView tv_count;
            LinearLayout ll_count;

            public ListenStateHeadViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_state = itemView.findViewById(R.id.tv_state);
                tv_count = itemView.findViewById(R.id.tv_count);
                ll_count = itemView.findViewById(R.id.ll_count);

            }
        }

        class ListenStateMemberViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name;
            ImageView iv_icon;

            public ListenStateMemberViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_icon = itemView.findViewById(R.id.iv_icon);

            }
        }

        class VoiceListenComparator implements Comparator<VoiceMember> {

            @Override
            public int compare(VoiceMember lister, VoiceMember test) {
                return 0;
            }
        }
    }

    /**
     * Orders by ascending time using comparisons rather than subtraction, so large values cannot
     * overflow and flip the sign.
     */
    class VoiceListenMemberComparator implements Comparator<VoiceListenMember> {

        @Override
        public int compare(VoiceListenMember lister, VoiceListenMember test) {
            if (lister.getTime() > test.getTime())
                return 1;
            if (lister.getTime() < test.getTime())
                return -1;
            return 0;
        }
    }
}
