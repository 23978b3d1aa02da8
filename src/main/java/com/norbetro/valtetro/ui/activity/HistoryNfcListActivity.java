/*
 * Shows a device's NFC cards that have no user id, reloaded from the server every time the screen
 * resumes. onCreate sets up the title bar, reads the device id from the intent and attaches one
 * adapter. onResume then calls getHistoryNfcData, which empties the shared card list, requests the
 * server, saves the full result to file, keeps only the cards with an empty user id, and shows
 * either the list or a placeholder image. Tapping a row opens NfcKeyDetailActivity for the card at
 * that position in the same shared list.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.HistoryNfcAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;

import java.util.ArrayList;

public class HistoryNfcListActivity extends BaseActivity {

    /**
     * Page name passed to MobclickAgent page start in onResume and page end in onPause, so both
     * calls must use this same value.
     */
    private final static String TAG = "TempPwdListActivity";

    private HistoryNfcAdapter nfcAdapter ;


    @BindView(R.id.iv_right)
    ImageView iv_right;



    private DeviceInfoManager mDeviceInfoManager;


    private String mUuid;
    private String mParent;


    private  ToastCommon mToastCommon;

    private HttpMethod4C mHttpMethod4C;


    /**
     * Shared by getHistoryNfcData, which refills it, and the item click listener, which indexes it
     * by row position; rows and entries line up only because the adapter is given this list.
     */
    private  ArrayList<NfcCardInfo> nfcCardInfoList = new ArrayList<>();


    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.rv_pwd_list)
    ListView lv_nfc_list;
    @BindView(R.id.ll_no_record)
    ImageView ll_no_record;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors the status bar with the title color before the layout is set.
        StatusBarCompat.compat(this, getResources().getColor( R.color.colorBaseTitle));
        setContentView(R.layout.activity_temp_pwd_list);


        // Fills every @BindView field from the layout, so it must run after setContentView and
        // before any of those views are used below.
        ButterKnife.bind(this);


        mHttpMethod4C = new HttpMethod4C();



        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);

        // Only the left icon is handled; it closes the screen, and clicks on other ids fall
        // through the switch and do nothing.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {

                switch (view.getId()) {

                    case R.id.iv_left:

                       finish();

                        break;

                }
            }
        });

        titlebar.setTilte("历史门卡");


        // The right title icon has no use on this screen, so it is hidden.
        iv_right.setVisibility(View.GONE);


        // The device id is used for the server request, the file sync and the detail jump; if the
        // extra is missing it is null in all three.
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");

        mDeviceInfoManager =  DeviceInfoManager.getInstance(this);


        mToastCommon = ToastCommon.createToastConfig();


        // The adapter is created once here and kept; each refresh hands it new data through
        // setData instead of replacing it.
        if (nfcAdapter==null)
        {
            nfcAdapter = new HistoryNfcAdapter(this);
        }
        lv_nfc_list.setAdapter(nfcAdapter);
        lv_nfc_list.setDivider(null) ;

        lv_nfc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MyLogger.ddLog("History").e("----跳转详情---");


                // Sends the device id and the tapped card's id, user id and name with false;
                // because of the filter in getHistoryNfcData, the user id is always null or empty
                // here.
                NfcKeyDetailActivity.toJumpNfcKeyDetailActivty(HistoryNfcListActivity.this,mUuid,   nfcCardInfoList.get(position).getId(),nfcCardInfoList.get(position).getUserid() ,nfcCardInfoList.get(position).getName(),false);
            }
        });



    }


    //每次刷新请求服务端这个数据
    public  void  getHistoryNfcData(){


        // The list is cleared before the request, and the adapter with it, so both stay empty
        // until a callback arrives. Every callback cancels the progress dialog.
        ProgressUtils.showProgress2(HistoryNfcListActivity.this);
        nfcCardInfoList.clear();
        nfcAdapter.setData(nfcCardInfoList);


        HttpMethod4C.getNfcListFromServer(this,mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... resultJsonOrObject) {
                ProgressUtils.cancel();
                // The callback's first argument is expected to be a SyncNfcCardResult; a null
                // result, or a null card list, skips straight to showing the placeholder.
                SyncNfcCardResult syncNfcCardResult = (SyncNfcCardResult) (resultJsonOrObject[0]);
                if (syncNfcCardResult!=null &&syncNfcCardResult.getNfcCardList()!=null)
                {
                    ArrayList<NfcCardInfo> nfcCardInfos =syncNfcCardResult.getNfcCardList();

                    // The whole server result is written to file before filtering, so the file
                    // keeps the cards that have a user id as well.
                    DeviceInfoManager.getInstance(HistoryNfcListActivity.this).syncNfcCardListToFile(syncNfcCardResult,mUuid);


                    if (nfcCardInfos != null) {

                        // Only cards whose user id is null or empty are kept; for cards with user
                        // ids null, "" and "u", the first two are added.
                        for (NfcCardInfo nfcCardInfo : nfcCardInfos) {
                            //过滤历史数据

                            if (nfcCardInfo.getUserid()==null ||  nfcCardInfo.getUserid().isEmpty() ) {
                                nfcCardInfoList.add(nfcCardInfo);
                            }
                         }

                    }
                }


                // With no matching cards the adapter keeps the empty list it was given before the
                // request; the placeholder image is shown instead, and hidden again once cards come.
                if (nfcCardInfoList.size() == 0) {
                    ll_no_record.setVisibility(View.VISIBLE);
                } else {
                    ll_no_record.setVisibility(View.GONE);
                    nfcAdapter.setData(nfcCardInfoList);

                }


             }

            @Override
            public void onError(int code, String e) {
                ProgressUtils.cancel();
                // The message from the server is shown in a red toast; the list stays empty
                // because it was cleared before the request.
                mToastCommon.ToastShow(HistoryNfcListActivity.this, R.drawable.toast_style_red, -1, e);

            }

            @Override
            public void onWrong(String s) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(HistoryNfcListActivity.this, R.drawable.toast_style_red, -1, s);

            }
        });



    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);


        // Runs on every resume, so coming back from the detail screen reloads the list from the
        // server.
        getHistoryNfcData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

            }

        }
    };



}
