/*
 * Lists the people registered for one camera, loading them page by page from the face person-list
 * endpoint, so the user can attach the face key of the current video to one of them. The VideoInfo
 * that arrives in the intent supplies the camera uuid, OSS bucket and face key for every request.
 * mMemberList is shared by the loader, the adapter and the row click handler. Each resume and each
 * pull-down reloads page one and replaces the list, while a pull-up appends a later page. Tapping
 * a row opens a dialog that compares the video's face with the person's icon, and confirming posts
 * the face and closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CameraMemberInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CatCameraResetRemarkMemberActivity extends BaseActivity {

    /**
     * Holds the most recently created instance. onDestroy clears it only while it still points at
     * this one, so a newer instance stays reachable.
     */
    public static CatCameraResetRemarkMemberActivity instance;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.pullToRefresh_listview)
    PullToRefreshListView pullToRefresh_listview;

    @BindView(R.id.ll_list_title)
    LinearLayout ll_list_title;
    @BindView(R.id.ll_default_image)
    LinearLayout ll_default_image;

    private VideoInfo mVideoInfo;

    /**
     * Sent as page_size, and also used as the divisor when picking the next page on pull-up.
     */
    private int PAGE_COUNT = 20;

    /**
     * A first-page load replaces this reference with the server's list, and a later page is
     * appended to it.
     */
    private List<CameraMemberInfo> mMemberList = new ArrayList<CameraMemberInfo>();

    private CommonAdapter mAdapter = null;
    private CloudVideoDao mCloudVideoDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_new_remark_member);

        ButterKnife.bind(this);
        instance = this;
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page one on every resume, so people added on the add screen show up on return.
        initData(1, 1);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mCloudVideoDao = new CloudVideoDao(this);
        // The intent must carry a VideoInfo under "video_info", because it is dereferenced right
        // away and again by every request.
        mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("video_info");
        OssServiceManager.initialize(this, mVideoInfo.getUuid(), null);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    // The right icon checks the camera's person count before the add screen can
                    // open.
                    case R.id.iv_right:
                        addPerson();
                        break;
                }
            }
        });
        pullToRefresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(1, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Derives the next 1-based page from the number of rows held. With 5 rows the
                // quotient is 0, giving page 2. With 40 rows it is 2 with no remainder, giving
                // page 3. With 25 rows it is 1 with a remainder, also giving page 3.
                int pageNum = mMemberList.size() / PAGE_COUNT;
                if (pageNum == 0) {
                    pageNum = 2;
                } else {
                    if (mMemberList.size() % PAGE_COUNT == 0) {
                        pageNum = pageNum + 1;
                    } else {
                        pageNum = pageNum + 2;
                    }
                }
                // Tag 2 makes initData append the page instead of replacing the list.
                initData(pageNum, 2);
            }
        });
        mAdapter = new CommonAdapter<CameraMemberInfo>(this, mMemberList, R.layout.camera_members_list_item2) {
            @Override
            public void convert(final ViewHolder helper, CameraMemberInfo item, View convertView, int position) throws ParseException {
                // The portrait URL arrives asynchronously and is set on the row when it comes. On
                // error the portrait is left as it was.
                OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(), 
                	mVideoInfo.getOss_detail().getBucket(), item.getIcon(), new OssServiceManager.GetUrlCallback() {
                    @Override
                    public void onSuccess(String url) {
                        helper.setImageByUrl(R.id.civ_member_portrait, url);
                    }

                    @Override
                    public void onError(int status, String message) {
                    }
                });

                helper.setText(R.id.tv_member_nikename, item.getPerson_name());
                helper.setText(R.id.tv_member_relation, item.getRelation_name());

            }
        };
        pullToRefresh_listview.setAdapter(mAdapter);
        pullToRefresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final DialogUtils dialogUtils = new DialogUtils(mContext);
                OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(), 
                	mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getFace_key(), new OssServiceManager.GetUrlCallback() {
                    @Override
                    public void onSuccess(String url) {
                        // Builds both image URLs through the getUrl overload that returns a value
                        // directly: one for the video's face image and one for the tapped person's
                        // icon. The dialog then shows the two side by side.
                        String picUrl = OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(), mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getFace_key());
                        // Row positions run one ahead of mMemberList, so position - 1 indexes the
                        // tapped person, here and in the OK handler.
                        String picUrl2 = OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mVideoInfo.getUuid(), mVideoInfo.getOss_detail().getBucket(), mMemberList.get(position - 1).getIcon());
                        dialogUtils.showChangeDlg(picUrl, picUrl2);
                    }

                    @Override
                    public void onError(int status, String message) {
                    }
                });
                // Cancel sends no request.
                dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                dialogUtils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        // Confirming attaches the video's face to the tapped person.
                        addPersonFace(position - 1);
                    }
                });
            }
        });
    }


    /**
     * Requests one page of the camera's person list. Tag 1 replaces mMemberList with the result
     * and any other tag appends to it. Nothing is sent when no base parameters are available.
     */
    private void initData(int page_num, final int tag) {
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/face/get_person_list");
        if (params == null) return;
        params.put("uuid", mVideoInfo.getUuid());
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        params.put("page_start", page_num);
        params.put("page_size", PAGE_COUNT);
        GlobalParam.gHttpMethod.getCameramembers(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... results) {
                // Every outcome, whether success, error or wrong, ends the refresh indicator, so
                // the list can be pulled again.
                pullToRefresh_listview.onRefreshComplete();
                List<CameraMemberInfo> tempList = (List<CameraMemberInfo>) results[0];

                if (tag == 1) {
                    mMemberList = tempList;
                } else {
                    mMemberList.addAll(tempList);
                }
                mAdapter.update(mMemberList);

                // An empty list shows the placeholder image and hides the list header, and a
                // non-empty list does the reverse.
                if (mMemberList.size() <= 0) {
                    ll_default_image.setVisibility(View.VISIBLE);
                    ll_list_title.setVisibility(View.GONE);
                } else {
                    ll_default_image.setVisibility(View.GONE);
                    ll_list_title.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String error) {
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onWrong(int code, String error) {
                pullToRefresh_listview.onRefreshComplete();
            }
        });
    }


    //添加人脸
    public void addPersonFace(final int position) {
        // Links the video's face key and video time to the person at the given index of
        // mMemberList. Success closes this screen, and a failure only shows the server's error
        // text.
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/face/add_person_face");
        if (params == null)
            return;
        params.put("uuid", mVideoInfo.getUuid());
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        // The caller passes an index already shifted into mMemberList, not a raw row position.
        params.put("person_id", mMemberList.get(position).getPerson_id());
        params.put("face_key", mVideoInfo.getOss_detail().getFace_key());
        params.put("video_time", mVideoInfo.getVideo_time());
        GlobalParam.gHttpMethod.addPersonFace(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... results) {
                finish();
            }

            @Override
            public void onError(int code, String error) {
                mToast.showError(error);
            }

            @Override
            public void onWrong(int code, String error) {
                mToast.showError(error);
            }
        });
    }

    // 查询人脸数量
    private void addPerson() {
        // Asks the server how many people the camera already has, so the add screen opens only
        // below the limit.
        RequestParams params = HttpManager.getGeneralParam(mContext, "/api/ddm/v1/face/person_count");
        if (params == null) return;
        params.put("uuid", mVideoInfo.getUuid());
        GlobalParam.gHttpMethod.getCameraPersonNum(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... results) {
                int member_num = (Integer) results[0];
                // A count of 100 or more blocks adding and shows the limit message. For example,
                // 99 still opens the add screen and 100 does not.
                if (member_num >= 100) {
                    mToast.showText("已超过最大备注人数限制（100人）");
                } else {
                    Intent intent = new Intent(mContext, CatCameraAddRemarkMemberActivity.class);
                    intent.putExtra("uuid", mVideoInfo.getUuid());
                    intent.putExtra("video_id", mVideoInfo.getId());
                    intent.putExtra("info", mVideoInfo);
                    // Hands the add screen the camera uuid, the video id, the whole VideoInfo and
                    // a from value of 2.
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int code, String error) {
                mToast.showError(error);
            }

            @Override
            public void onWrong(int error, String msg) {
                mToast.showError(msg);
            }
        });

    }
}
