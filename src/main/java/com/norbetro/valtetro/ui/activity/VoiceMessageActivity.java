/*
 * Shows the voice messages stored for one lock, given by the uuid extra, and switches between a
 * list, an empty-state panel and a no-network panel. onResume clears the playing-row marker and
 * fetches up to 20 messages, sorted newest first. Depending on the role extra, it then fetches
 * members and copies their nicknames and avatars onto each message's listeners before refreshing
 * through the UI handler. The preference key play_icon holds the row whose playing animation
 * shows, or -1. Adding or re-recording first checks the server quota, and deleting goes through a
 * context menu and a confirmation dialog.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.BVideoView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.VoiceListenMember;
import com.valtetro.ydservice.model.VoiceMessageInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.PathUtil;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.MusicPlayingView;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

/**
 * 留言页面，展示留言成功，无网络，无数据三种状态
 */
public class VoiceMessageActivity extends BaseActivity {
    /**
     * Message code posted to mUIHandler; its handler re-runs the empty-list check and redraws the
     * adapter, so any code that changes mVoiceList or its listeners can request a redraw by
     * sending it.
     */
    private static final int UI_REFRESH = 2001;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.iv_right)
    ImageView iv_right;

    @BindView(R.id.ll_not_network)
    LinearLayout ll_not_network;

    @BindView(R.id.lv_voice_message)
    ListView lv_voice_message;

    @BindView(R.id.no_message_ll)
    RelativeLayout no_message_ll;

    @BindView(R.id.btn_add_new_message)
    Button btn_add_new_message;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the constructing thread's looper, and sendEmptyMessage from callbacks runs the
     * refresh there.
     */
    private Handler mUIHandler;

    private CommonAdapter<VoiceMessageInfo> voiceMessageCommonAdapter;
    /**
     * Backing list handed to the adapter; it is changed in place with clear and addAll and never
     * reassigned, because the adapter was given this reference.
     */
    private List<VoiceMessageInfo> mVoiceList = new ArrayList<>();

    // UUID
    private String mUuid;

    // 角色
    private int mRole;

    // Toast
    private ToastCommon mToastCommon;

    // 本地已录制音频文件夹路径
    private String localVoicePath;

    // 视频播放器
    private BVideoView mVV;

    // 是否播放
    private boolean mIsPlay;

    /**
     * The handler is made here rather than in onCreate, so it already exists when any later
     * callback sends UI_REFRESH.
     */
    public VoiceMessageActivity() {
        mUIHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UI_REFRESH:
                        // The visibility check comes before the redraw, so an emptied list swaps
                        // to the empty panel instead of redrawing an invisible list.
                        isListEmpty();
                        voiceMessageCommonAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_message);
        // Binding must come before initView, because initView uses the titlebar, list and panel
        // fields that ButterKnife fills.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        // The permission request is asynchronous, so the path below is still computed now; it is
        // recomputed in onRequestPermissionsResult once both permissions are granted.
        requestReadWriteExternalStoragePermission();
        // The recordings folder is one subfolder per user phone number, e.g. a temp dir "/d/" and
        // phone "123" give "/d/123/", and each recording is then looked up as that folder plus
        // nickname plus ".ogg".
        localVoicePath = PathUtil.getDirPath(this, getResources().getString(R.string.sdcard_dir_temp)) + GlobalParam.mUserInfo.getPhone() + "/";

        mUuid = getIntent().getStringExtra("uuid");

        // Role defaults to 2 when the extra is missing; the value picks which member endpoint is
        // used to fill listener names after the list loads.
        mRole = getIntent().getIntExtra("role", 2);

        // 实例化播放器
        mVV = new BVideoView(this);

        initView();
    }

    public void initView() {
        // The right-hand title icon goes through the same quota check as the add button, only with
        // a different toast text when no slots are left.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        getVoiceSurplus("留言已满");
                        break;
                }
            }
        });

        voiceMessageCommonAdapter = new CommonAdapter<VoiceMessageInfo>(this, mVoiceList, R.layout.voice_message_item) {

            @Override
            public void convert(final ViewHolder helper, final VoiceMessageInfo item, View convertView, final int position) throws ParseException {
                helper.setText(R.id.tv_voice_message_title, item.getNickname());
                helper.setText(R.id.tv_voice_message_date, getDate(item.getValidate_time().getBegin()));

                // 播放目标集合
                List<VoiceListenMember> listenList = item.getTo();
                // A null listener list would throw here; an empty one gives size 0, so the loop is
                // skipped and the count suffix reads 0.
                int size = listenList.size();

                String name = "";
                // Joins listener names with the list separator, e.g. A, B and C give "A、B、C"; the
                // separator is skipped after the last name.
                for (int i = 0; i < size; i++) {
                    name += listenList.get(i).getUsername();
                    if (i != size - 1) {
                        name += "、";
                    }
                }
                // One listener gets a trailing comma, e.g. "A,"; more get a count suffix, e.g.
                // three names become "A、B、C" followed by the 3-person suffix, before the
                // length-limit helper shortens it.
                name = DingUtils.getLimitLengthName4(size == 1 ? name + "," : name + "等" + size + "人，");
                helper.setText(R.id.tv_voice_message_target, name);
                String stateName = "";
                // 状态为留言设置中
                if (item.getState() == 1) {
                    // State 1 sets the arrow image but hides it and shows the in-progress text,
                    // matching the item click listener, which ignores state 1.
                    helper.setImageResource(R.id.iv_check_listen_state, R.mipmap.icon_right_arrow);
                    helper.setHideGone(R.id.iv_check_listen_state);
                    stateName = "设置中...（约需10分钟）";
                } else if (item.getState() == 2 || item.getState() == 3) {
                    // 显示箭头
                    helper.setImageResource(R.id.iv_check_listen_state, R.mipmap.icon_right_arrow);
                    helper.setVisible(R.id.iv_check_listen_state);
                    stateName = "查看收听状态";
                } else if (item.getState() == 4) {
                    // 状态为留言过期
                    if (item.getOperation_stage() == 3) {
                        helper.setImageResource(R.id.iv_check_listen_state, R.mipmap.icon_right_arrow);
                        helper.setVisible(R.id.iv_check_listen_state);
                        stateName = "查看收听状态";
                    } else if (item.getOperation_stage() == 4) {
                        // Expired with operation stage 4 shows the failure icon and leaves the
                        // state text empty; tapping such a row opens the re-record dialog.
                        helper.setImageResource(R.id.iv_check_listen_state, R.mipmap.voice_message_list_item_failed);
                        helper.setVisible(R.id.iv_check_listen_state);
                    }
                }
                helper.setText(R.id.tv_time_left, stateName);

                // The stored play_icon position decides which single row animates; -1 matches no
                // row, so every row shows a stopped animation.
                int nowPos = (int) SPUtil.getInstance(VoiceMessageActivity.this).get("play_icon", -1);

                if (nowPos == position) {
                    controlMusicPlayView(helper, true, true);
                } else {
                    controlMusicPlayView(helper, true, false);
                }

                helper.getView(R.id.rl_voice_message_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recording is located by nickname, not by file id, so two messages
                        // with the same nickname resolve to the same local file.
                        String localVoiceFilePath = localVoicePath + item.getNickname() + ".ogg";
                        File file = new File(localVoiceFilePath);
                        if (file.exists()) {
                            int nowPos = (int) SPUtil.getInstance(VoiceMessageActivity.this).get("play_icon", -1);
                            // Tapping the row already marked as playing toggles: it stops if the
                            // player is running, otherwise it restarts the same file.
                            if (nowPos == position) {
                                if (mVV.isPlaying()) {
                                    mVV.stopPlayback();
                                } else {
                                    mVV.setVideoPath(localVoiceFilePath);
                                    mVV.start();
                                }
                                mIsPlay = false;
                            } else {
                                // Tapping another row while audio is running stops it first and
                                // sets mIsPlay, which the completion listener reads to decide
                                // whether to keep this row marked.
                                if (mVV.isPlaying()) {
                                    mVV.stopPlayback();// 正在播放
                                    mIsPlay = true;
                                } else {
                                    // 未播放
                                    mIsPlay = false;
                                }
                                mVV.setVideoPath(localVoiceFilePath);
                                mVV.start();
                            }

                            // A new completion listener is set on each tap and replaces the
                            // previous one, so only the last tapped position is captured. With
                            // mIsPlay set it keeps that row marked and clears the flag; otherwise
                            // it resets the marker to -1, then asks for a redraw.
                            mVV.setOnCompletionListener(new BVideoView.OnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    if (mIsPlay) {
                                        SPUtil.getInstance(VoiceMessageActivity.this).put("play_icon", position);
                                        mIsPlay = false;
                                    } else {
                                        SPUtil.getInstance(VoiceMessageActivity.this).put("play_icon", -1);
                                    }
                                    mUIHandler.sendEmptyMessage(UI_REFRESH);
                                }
                            });

                            // The marker is written after playback starts, so the redraw sent
                            // below animates this row.
                            SPUtil.getInstance(VoiceMessageActivity.this).put("play_icon", position);
                        } else {
                            // A missing file clears the marker and stops any current playback
                            // before the notice dialog, so no row keeps animating.
                            SPUtil.getInstance(VoiceMessageActivity.this).put("play_icon", -1);
                            // 停止播放
                            mVV.stopPlayback();
                            showLocalVoiceNotExists();
                        }
                        // Redraw is sent on every tap, whether or not the file existed, so the
                        // animation follows the new marker.
                        mUIHandler.sendEmptyMessage(UI_REFRESH);
                    }
                });
            }
        };
        lv_voice_message.setAdapter(voiceMessageCommonAdapter);
        lv_voice_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position from the list view indexes mVoiceList directly, which holds because
                // the list has no header views.
                VoiceMessageInfo voice = mVoiceList.get(i);

                // Mirrors the row labels: states 2 and 3, and state 4 with stage 3, open the
                // listener-state screen; state 4 with stage 4 offers to re-record; every other
                // combination does nothing.
                if (voice.getState() == 2 || voice.getState() == 3) {
                    // 查看收听状态
                    enterVoiceMessageSetting(i);
                } else if (voice.getState() == 4) {
                    if (voice.getOperation_stage() == 3) {
                        // 留言过期查看留言设置
                        enterVoiceMessageSetting(i);
                    } else if (voice.getOperation_stage() == 4) {
                        // 留言过期查看留言设置失败
                        showVoiceSetFailDialog();
                    }
                }
            }
        });
        lv_voice_message.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Item id 0 is the only entry added, and onContextItemSelected maps id 0 to the
                // delete dialog.
                contextMenu.add(0, 0, 0, "删除该留言");
            }
        });

        // Tapping the no-network panel retries the full list load.
        ll_not_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVoiceMessageList();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The marker is reset before reloading, so no row animates after returning to this screen,
        // even if it had been playing before.
        SPUtil.getInstance(VoiceMessageActivity.this).put("play_icon", -1);
        getVoiceMessageList();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Playback is stopped whenever the screen leaves view; onResume then clears the marker, so
        // the UI and the player agree again.
        if (mVV.isPlaying()) {
            mVV.stopPlayback();
        }
    }

    /**
     * Adding a message always passes through the server quota check before the recording screen
     * can open.
     */
    @OnClick({R.id.btn_add_new_message})
    public void enterAddNewVoiceMessage() {

        getVoiceSurplus("留言已满!");
    }

    public void enterVoiceMessageSetting(int i) {
        Intent intent = new Intent(this, VoiceMessageListenStateActivity.class);
        // The listener list is cast to Serializable for the extra, so its runtime type must be
        // serializable or the cast throws ClassCastException.
        intent.putExtra("listen_state_list", (Serializable) mVoiceList.get(i).getTo());
        // The role is read again from the intent with the same default of 2 rather than from
        // mRole, so both give the same value.
        intent.putExtra("role", getIntent().getIntExtra("role", 2));
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    /**
     * Chooses between list and empty panel by size and always hides the no-network panel; the
     * right icon shows only when there is at least one message.
     */
    public void isListEmpty() {
        if (mVoiceList.size() > 0) {
            iv_right.setVisibility(View.VISIBLE);
            lv_voice_message.setVisibility(View.VISIBLE);
            no_message_ll.setVisibility(View.GONE);
        } else {
            iv_right.setVisibility(View.INVISIBLE);
            lv_voice_message.setVisibility(View.GONE);
            no_message_ll.setVisibility(View.VISIBLE);
        }
        ll_not_network.setVisibility(View.GONE);
    }

    // 是否请求成功，成功进入列表为空判定，不成功进入没有网络状态
    public void isRequestSuccess(boolean isSuccess) {
        // Only decides between list and no-network panel; on success, onSuccess then calls
        // isListEmpty, which overrides these choices, so the two calls must stay in that order.
        if (isSuccess) {
            lv_voice_message.setVisibility(View.VISIBLE);
            ll_not_network.setVisibility(View.GONE);
        } else {
            lv_voice_message.setVisibility(View.GONE);
            ll_not_network.setVisibility(View.VISIBLE);
        }

        iv_right.setVisibility(View.INVISIBLE);
        no_message_ll.setVisibility(View.GONE);
    }

    /**
     * The index is captured when the menu opens and read again when OK is tapped, so it points at
     * whatever is at that position in mVoiceList by then.
     */
    public void showdeleteVoiceDialog(final int i) {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("确定删除该条留言吗？");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                VoiceMessageInfo info = mVoiceList.get(i);
                // Only state 4 messages are deleted; any other state shows a toast instead and
                // sends no request.
                if (info.getState() == 4) {
                    detelExpiredVoice(info.getFile_id());
                } else {
                    mToastCommon.ToastShow(VoiceMessageActivity.this, R.drawable.toast_style, -1, "该留言仍在播放期内，暂不支持删除!");
                }

            }
        });
        dialog.show();
    }

    public void showVoiceSetFailDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("留言设置失败");
        dialog.setContent("该条留言设置失败，且已过了指定播放日期，是否重新录制？");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("重新录制");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Re-recording goes through the same quota and offline checks as adding a new
                // message.
                getVoiceSurplus("留言已满!");
            }
        });
        dialog.show();
    }

    private void showLocalVoiceNotExists() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("播放文件不存在");
        dialog.setTitleTextSize(16);
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialog.show();
    }

    /**
     * Reached only when the offline extra is not 1; confirming opens the recorder with the same
     * uuid and role extras as the direct path.
     */
    private void showLockOfflineDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("检测到您的门锁离线，如果继续添加可能会影响生效时间");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("继续添加");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // 进入录音界面
                Intent intent = new Intent(VoiceMessageActivity.this, LockAudioRecordActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("role", getIntent().getIntExtra("role", 2));
                startActivity(intent);
            }
        });
        dialog.show();

    }

    /**
     * Formats epoch milliseconds as a year-month-day string in the device's default time zone and
     * locale; a new formatter is made on each call.
     */
    public static String getDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(timestamp));
    }

    // 列表排序，按创建时间降序
    class VoiceMessageInfoComparator implements Comparator<VoiceMessageInfo> {

        @Override
        public int compare(VoiceMessageInfo voiceMessageInfo, VoiceMessageInfo voiceMessageInfo1) {
            if (voiceMessageInfo.getCtime() > voiceMessageInfo1.getCtime()) {
                return -1;
            } else if (voiceMessageInfo.getCtime() < voiceMessageInfo1.getCtime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public void getVoiceMessageList() {
        // A null parameter object makes the method return without a request, so the panels keep
        // their previous state.
        RequestParams param = HttpManager.getGeneralParam(this, "/api/lock/v1/voice/");

        if (param == null) {
            return;
        }

        param.put("uuid", mUuid);
        // Always asks for the first page of up to 20 messages, with no follow-up paging.
        param.put("offset", 0);
        param.put("limit", 20);

        GlobalParam.gHttpMethod.getVoiceList(this, param, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // Shows the list and refreshes it at once. The member lookup below sends
                // UI_REFRESH again after the recipient names are filled in.
                isRequestSuccess(true);
                mVoiceList.clear();
                // The result replaces the whole list, so a reload after delete or resume drops
                // stale rows.
                List<VoiceMessageInfo> list = (List<VoiceMessageInfo>) values[0];
                // 按创建时间降序
                Collections.sort(list, new VoiceMessageInfoComparator());
                mVoiceList.addAll(list);
                isListEmpty();
                voiceMessageCommonAdapter.notifyDataSetChanged();

                // Role 1 uses the general member list and role 2 the device member list; any other
                // role skips the lookup and listeners keep the names the server sent.
                if (mRole == 1) {
                    getMemberList();
                } else if (mRole == 2) {
                    getDeviceMemberInfos();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Both failure kinds switch to the no-network panel, whose click retries the load.
                isRequestSuccess(false);
                DingUtils.showErrorAndWrongToastCommon(VoiceMessageActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                isRequestSuccess(false);
                DingUtils.showErrorAndWrongToastCommon(VoiceMessageActivity.this, errorCode, errorMsg);
            }
        });
    }

    public void getVoiceSurplus(final String hint) {

        // The progress dialog is cancelled in all three callbacks, so each outcome closes it.
        ProgressUtils.showProgress2(this);

        // Unlike the list request, the result is not checked for null before put is called on it.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/voice/voice_left");
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getVoiceSurplus(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                ProgressUtils.cancel();
                // Room is the second value minus the first, e.g. 5 and 3 give 2, so recording
                // proceeds; 5 and 5 give 0, so the caller's hint toast is shown instead.
                if ((int) values[1] - (int) values[0] > 0) {
                    // The offline extra defaults to 1; any other value shows the offline warning
                    // before the recorder opens.
                    if (getIntent().getIntExtra("offline", 1) != 1) {
                        showLockOfflineDialog();
                    } else {
                        // 进入录音界面
                        Intent intent = new Intent(VoiceMessageActivity.this, LockAudioRecordActivity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("role", getIntent().getIntExtra("role", 2));
                        startActivity(intent);
                    }
                } else {
                    mToastCommon.ToastShow(VoiceMessageActivity.this, R.drawable.toast_style, -1, hint);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(VoiceMessageActivity.this, R.drawable.toast_style_red, -1, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(VoiceMessageActivity.this, R.drawable.toast_style_red, -1, errorMsg);
            }
        });
    }

    public void detelExpiredVoice(String fileid) {

        ProgressUtils.showProgress2(this);
        // Deletion is keyed by file id together with the lock uuid.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/voice/operations/delete");
        params.put("uuid", mUuid);
        params.put("file_id", fileid);

        GlobalParam.gHttpMethod.detelExpiredVoice(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                ProgressUtils.cancel();
                // A successful delete reloads the whole list rather than removing the row locally,
                // so the sort and panel state are recomputed.
                getVoiceMessageList();
                mToastCommon.ToastShow(VoiceMessageActivity.this, R.drawable.toast_style, -1, "已删除");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(VoiceMessageActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(VoiceMessageActivity.this, errorCode, errorMsg);
            }
        });
    }

    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // The current time in milliseconds is sent as the timestamp parameter of each request.
        long time = System.currentTimeMillis();
        params.put("timestamp", time);
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                List<MemberInfo> list = (List<MemberInfo>) values[0];
                // A null or empty member list leaves names untouched and sends no redraw.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < mVoiceList.size(); i++) {
                        // 播放目标集合
                        VoiceMessageInfo voice = mVoiceList.get(i);
                        // Each listener takes the nickname and avatar of the first member with an
                        // equal user id; TextUtils.equals also counts two null ids as equal.
                        // Listeners with no match keep their old values.
                        for (int j = 0; j < voice.getTo().size(); j++) {
                            VoiceListenMember member = voice.getTo().get(j);
                            for (int k = 0; k < list.size(); k++) {
                                MemberInfo info = list.get(k);
                                if (TextUtils.equals(member.getUserid(), info.getUserid())) {
                                    member.setUsername(info.getNickname());
                                    member.setAvatar(info.getAvatar());
                                    break;
                                }
                            }
                        }
                    }
                    // The listener objects inside mVoiceList are changed in place, so a redraw is
                    // enough to show the new names.
                    mUIHandler.sendEmptyMessage(UI_REFRESH);
                }
            }

            // Lookup failures are ignored and the list stays as first shown.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
            }
        });
    }

    private void getDeviceMemberInfos() {
        // Same fill-in as getMemberList, but scoped to this lock's uuid and using the device
        // member entries.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/device/member/");
        params.put("uuid", mUuid);
        params.put("hasDevice", 1);
        GlobalParam.gHttpMethod.getMasterDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                List<DeviceMemberInfo> list = (List<DeviceMemberInfo>) values[0];
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < mVoiceList.size(); i++) {
                        // 播放目标集合
                        VoiceMessageInfo info = mVoiceList.get(i);
                        for (int j = 0; j < info.getTo().size(); j++) {
                            VoiceListenMember member = info.getTo().get(j);
                            for (int k = 0; k < list.size(); k++) {
                                DeviceMemberInfo dInfo = list.get(k);
                                // First match by user id wins because of the break below; later
                                // duplicates with the same id are never used.
                                if (TextUtils.equals(member.getUserid(), dInfo.getUserid())) {
                                    member.setUsername(dInfo.getNickname());
                                    member.setAvatar(dInfo.getAvatar());
                                    break;
                                }
                            }
                        }
                    }
                    mUIHandler.sendEmptyMessage(UI_REFRESH);
                }
            }

            // Errors are ignored, leaving listener names as the server first sent them.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        // The menu info is cast to AdapterContextMenuInfo, which the list view supplies for a
        // long-pressed item; its position indexes mVoiceList.
        menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Integer id = menuInfo.position;//得到该选项的位置
        switch (item.getItemId()) {
            case 0:
                showdeleteVoiceDialog(id);
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Finds the animation view inside the row's convert view; isShow false hides it and stops it,
     * while isShow true shows it running or stopped by isPlay.
     */
    public void controlMusicPlayView(ViewHolder helper, boolean isShow, boolean isPlay) {
        MusicPlayingView player = (MusicPlayingView) helper.getConvertView().findViewById(R.id.custom_mpv);
        if (isShow) {
            player.setVisibility(View.VISIBLE);
            if (isPlay) {
                player.startAnim();
            } else {
                player.stopAnim();
            }
        } else {
            player.setVisibility(View.INVISIBLE);
            player.stopAnim();
        }
    }

    private void requestReadWriteExternalStoragePermission() {
        // 6.0以上需要申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Either permission missing triggers the request flow; on API levels below 23 nothing
            // is asked.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The first-request flag is stored before asking, so every later visit goes to the
                // rationale check instead of requesting blindly.
                boolean isFirstRequest = (boolean) SPUtil.getInstance(this).get("firstRequestAllPermission", true);
                if (isFirstRequest) {
                    // 首次直接申请
                    SPUtil.getInstance(this).put("firstRequestAllPermission", false);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    // 不同意弹框
                    boolean isWriteBool = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean isReadBool = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // When no rationale is due for either permission after a prior request, the
                    // system would not show its prompt again, so the user is sent to the app's
                    // settings page instead.
                    if (!isWriteBool && !isReadBool) {
                        DialogUtils dialog = new DialogUtils(this);
                        dialog.setTitle(getString(R.string.title_hint));
                        dialog.setContent(getString(R.string.hint_alert_set_permission));
                        dialog.setOkBtnText(getString(R.string.set));
                        dialog.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                // 设置权限
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI makes the settings screen open on this app's
                                // details page.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent); // 打开设置活动界面
                            }
                        });
                        dialog.setCancelBtnText(getString(R.string.giveup));
                        dialog.setCancelListener(new DialogUtils.CancelListener() {
                            @Override
                            public void onCancelClicked() {
                                finish();
                            }
                        });
                        // This is set before show so the dialog is configured before it appears.
                        dialog.setOnKeyListener(true);
                        dialog.show();
                    } else {
                        // 再次弹窗申请
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the one both requestPermissions calls use.
        if (requestCode == 0) {
            boolean isAllPermissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false;
                    break;
                }
            }
            // An empty result array, which is what an interrupted request returns, counts as not
            // granted and closes the screen.
            if (grantResults.length > 0 && isAllPermissionGranted) {
                // 允许了所有权限
                localVoicePath = PathUtil.getDirPath(this, getResources().getString(R.string.sdcard_dir_temp)) + GlobalParam.mUserInfo.getPhone() + "/";
            } else {
                // 不允许，直接finish当前页面
                mToastCommon.ToastShow(this, R.drawable.toast_style_yellow, -1, getString(R.string.hint_alert_set_permission));
                // Any denied permission ends the activity after the toast, so playback never runs
                // without storage access.
                finish();
            }
        }
    }
}
