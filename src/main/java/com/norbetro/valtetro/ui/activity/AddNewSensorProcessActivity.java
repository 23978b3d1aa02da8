/*
 * Runs the sensor-adding flow as a chain of server calls while a 90-second countdown runs on a
 * Timer. registerSubDevice sends the center device uuid and gets back a service id, and
 * checkBindSendResult polls on a background thread until the server returns the sensor uuid.
 * bindUser, registFinish, getUserDeviceList and getSensorInfo then run in turn, each after the
 * previous step succeeds, and the last opens the sensor detail screen above the main screen before
 * closing this one. Server errors reach the UI through mUIHandler as a failure dialog, and the
 * countdown shows a timeout dialog if the screen is still open when it runs out. sensorUuid and
 * waitTimes are shared by the polling thread, the HTTP callbacks and the UI thread.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddNewSensorProcessActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private TextView mTvProcess;
    private CirclePercentView mCirclePercentView;
    /**
     * Seconds left on the countdown; each timer tick lowers it by one until it reaches zero, and
     * the progress ring is derived from it.
     */
    private int countTime = 90;
    private static final int UI_MSG_ADD_SENSOR_FAIL = 1;
    private static final int UI_MSG_ADD_SENSOR_STEP = 2;
    /**
     * Polling attempts left in checkBindSendResult; the polling thread, its success callback and
     * onDestroy all write it, and any value at or below zero stops the loop.
     */
    private int waitTimes;
    private Timer timer;
    /**
     * BLE-side store, used only to read and clear stored BLE keys after the device list refresh.
     */
    private DeviceInfoManager mBleDeviceInfoManager;
    /**
     * App-side store whose lock, center and sensor lists are replaced on refresh and into which
     * the new sensor's details are merged.
     */
    private com.norbetro.valtetro.Manager.DeviceInfoManager mDeviceInfoManager;

    /**
     * Created on the thread that constructs the activity, so this no-argument Handler delivers
     * messages from the polling thread and HTTP callbacks to that thread's looper, where views may
     * be touched.
     */
    private Handler mUIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // Sets a fixed hint; msg.obj is not read here.
                case UI_MSG_ADD_SENSOR_STEP:
                    mTvProcess.setText("正在完成绑定...");
                    break;
                // msg.obj carries the server message shown as the dialog body; confirming closes
                // the screen. None is shown once the user has quit.
                case UI_MSG_ADD_SENSOR_FAIL:
                    if (!isFinishing()) {

                        String errorInfo = (String) msg.obj;

                        DialogUtils dialogUtils = new DialogUtils(AddNewSensorProcessActivity.this);
                        dialogUtils.setTitle("添加失败");
                        dialogUtils.setContent(errorInfo);
                        dialogUtils.setOkBtnText(getString(R.string.ok));
                        dialogUtils.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                finish();
                            }
                        });
                        dialogUtils.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Center device uuid from the center_id extra, sent as uuid in the register and register_check
     * requests.
     */
    private String mCenterUuid;
    /**
     * Sensor uuid returned by register_check; it stays null until a check succeeds and is then
     * used by every later step.
     */
    private String sensorUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_sensor_process);

        mDeviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(this);
        mBleDeviceInfoManager = DeviceInfoManager.getInstance(this);

        mCenterUuid = getIntent().getStringExtra("center_id");

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left)
                    quit();
            }
        });

        mTvProcess = (TextView) findViewById(R.id.tv_bind_lock_process_hint);
        mCirclePercentView = (CirclePercentView) findViewById(R.id.circle_percent_view_bind_lock_process);
        mCirclePercentView.setPercent(0);
        mTvProcess.setText("开始绑定...");
        // The countdown starts before the first request so it covers the whole flow, including the
        // 6-second polling rounds.
        startCountTime();

        mTvProcess.setText("正在注册设备...");
        // The sub-device model is fixed to DDS-02 for this screen.
        registerSubDevice(mCenterUuid,"DDS-02");

    }

    /**
     * Ticks once a second on the Timer thread and moves to the UI thread for each tick. Starting
     * at 90, the ring shows 0 on the first tick; after 90 ticks countTime is 0, so the 91st tick
     * draws 100 and shows the timeout dialog instead of decrementing.
     */
    private void startCountTime(){
        if (timer == null)
            timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps remaining seconds to percent: with 45 left, (90 - 45) * 10 / 9 =
                        // 50; integer division rounds down, so 89 left gives 1.
                        mCirclePercentView.setPercent((90 - countTime) * 10 / 9);
                        if (countTime > 0) {
                            countTime--;
                        }else {
                            DialogUtils dialogUtils = new DialogUtils(AddNewSensorProcessActivity.this);
                            dialogUtils.setTitle("绑定失败");
                            dialogUtils.setContent("绑定超时");
                            dialogUtils.setOkBtnText("确定");
                            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                    finish();
                                }
                            });
                            dialogUtils.show();
                            // Cancelling stops further ticks, so the timeout dialog appears only
                            // once.
                            timer.cancel();
                        }
                    }
                });
            }
        };
        // Fixed-rate with no delay: the first tick runs at once and later ones every 1000 ms,
        // catching up if a run is late.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches views or opens a dialog after the screen is gone.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        // Zeroing the attempt count ends the polling loop at its next check, together with its
        // isFinishing test.
        waitTimes = 0;
    }

    /**
     * 注册子设备（传感器）
     * @param centerUuid    主设备uuid
     * @param model         子设备的model：DDS-02
     */
    protected void registerSubDevice(final String centerUuid, final String model){

        // Without base parameters the method returns quietly; no dialog appears and only the
        // countdown ends the screen.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/operations/register");
        if (requestParams == null){
            return;
        }
        // Concatenating with an empty string sends a null uuid or model as the text null rather
        // than failing.
        requestParams.put("uuid", ""+centerUuid);
        requestParams.put("model", ""+model);

        HttpMethods.doorSensorRegisterSubDevice(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // args[1] holds the service id that register_check needs to find this
                // registration.
                String serviceid = (String) args[1];
                mTvProcess.setText("正在绑定设备...");
                checkBindSendResult(serviceid, centerUuid);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Server errors are posted to the handler, which shows the message in a failure
                // dialog that closes the screen on OK.
                Message msg = new Message();
                msg.what = UI_MSG_ADD_SENSOR_FAIL;
                msg.obj = message;
                mUIHandler.sendMessage(msg);
            }

            // onWrong shows nothing; the flow stops here and the countdown later reports a
            // timeout.
            @Override
            public void onWrong(int errorCode, String message) {

            }
        });
    }

    /**
     * 轮询检查传感器注册结果
     */
    private void checkBindSendResult(final String serviceid, final String centerUuid){
        waitTimes = 20; //重试20次(2分钟);
        // Polls on its own thread because each round sleeps; the requests are asynchronous, so
        // each round only issues a check and does not wait for its answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (waitTimes > 0 && !isFinishing()){
                    try {
                        // An interrupt is only logged; the loop carries on and sends the check
                        // early.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    final RequestParams requestParams = HttpManager.getGeneralParam(getApplicationContext(), "/api/dds/v1/operations/register_check");
                    if (requestParams == null){
                        // Without base parameters the thread ends with no sensor uuid and no
                        // message to the UI.
                        return;
                    }
                    requestParams.put("serviceid", serviceid);
                    requestParams.put("uuid", ""+centerUuid);

                    HttpMethods.doorsensorRegisterCheck(AddNewSensorProcessActivity.this, requestParams, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            // Zeroing the count ends the loop at its next condition check; any
                            // decrement after this only takes it below zero, which still ends it.
                            waitTimes = 0;
                            // args[1] is the sensor uuid that the remaining steps use.
                            sensorUuid = (String) args[1];
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }

                        @Override
                        public void onWrong(int errorCode, String message) {

                        }
                    });
                    // Counts the round whether or not an answer has arrived, so at most 20 rounds
                    // of 6 s run, 120 s in all, longer than the 90-second countdown.
                    waitTimes--;
                }
                // Only a non-empty sensor uuid continues to binding, and only while the user has
                // not quit. Without one the thread ends here and the countdown timeout reports
                // failure.
                if (sensorUuid != null && !sensorUuid.isEmpty() && !isFinishing()){
                    // Updates the hint on the UI thread; bindUser is then called straight from
                    // this polling thread.
                    Message msg = new Message();
                    msg.what = UI_MSG_ADD_SENSOR_STEP;
                    msg.obj = "正在完成绑定...";
                    mUIHandler.sendMessage(msg);
                    bindUser(sensorUuid);
                }
            }
        }).start();

    }
    /**
     * 绑定设备到用户
     */
    private void bindUser(final String sensorUuid){
        // Links the sensor uuid to the user through user_device; success moves on to registFinish
        // and errors show the failure dialog.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/user_device");
        if (requestParams == null){
            return;
        }
        requestParams.put("uuid", ""+sensorUuid);

        HttpMethods.doorSensorBindUser(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                //绑定完成
                registFinish(sensorUuid);
            }

            @Override
            public void onError(int errorCode, String message) {
                Message msg = new Message();
                msg.what = UI_MSG_ADD_SENSOR_FAIL;
                msg.obj = message;
                mUIHandler.sendMessage(msg);
            }

            @Override
            public void onWrong(int errorCode, String message) {

            }
        });
    }

    /**
     * 绑定完成
     */
    private void registFinish(String uuid){
        // Final registration call, which also sets the sensor's display name and position; success
        // marks the ring complete and refreshes the device lists.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/operations/register_finish");
        if (requestParams == null){
            return;
        }
        requestParams.put("uuid", ""+uuid);
        requestParams.put("nickname", "门窗传感器");
        // Nickname and pos are fixed values, the same for every sensor added here.
        requestParams.put("pos", "1");

        HttpMethods.doorSensoRegistFinish(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The ring jumps to 100 here rather than waiting for the countdown.
                mCirclePercentView.setPercent(100);
                mTvProcess.setText("绑定完成！");
                getUserDeviceList();
            }

            @Override
            public void onError(int errorCode, String message) {
                Message msg = new Message();
                msg.what = UI_MSG_ADD_SENSOR_FAIL;
                msg.obj = message;
                mUIHandler.sendMessage(msg);
            }

            @Override
            public void onWrong(int errorCode, String message) {

            }
        });
    }

    /**
     * Asks for confirmation before leaving; cancel does nothing and OK finishes the screen, which
     * lets onDestroy stop the timer and the polling.
     */
    void quit(){
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("添加未完成，确定要退出吗？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    //获取传感其信息
    private void getSensorInfo(String uuid) {
        // Fetches the new sensor's details, merges them into the app store, records the device
        // through PrivacyManager, then opens the detail screen and closes this one; errors leave
        // the screen open.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/info");
        requestParams.put("uuid", uuid);
        //发送请求，更新传感器信息
        GlobalParam.gHttpMethod.getSensorInfo(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                SensorInfo mSensorInfo = (SensorInfo) args[0];
                // mergeSensorInfo may fail by reflection; those failures are only logged and
                // navigation still goes ahead.
                try {
                    mDeviceInfoManager.mergeSensorInfo(mSensorInfo);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // The record is written only when both the info and its hardware details are
                // present.
                if (mSensorInfo != null && mSensorInfo.getHardware_info() != null) {
                    PrivacyManager.getInstance().markDown(AddNewSensorProcessActivity.this, "30", mSensorInfo.getHardware_info().getSn(), mSensorInfo.getHardware_info().getModel(), true, "");
                }

                // 跳转页面
                Intent appIntent = new Intent(AddNewSensorProcessActivity.this, SensorDetailActivity.class);
                appIntent.putExtra("uuid", sensorUuid);
                appIntent.putExtra("device_id", sensorUuid);

                // startActivities builds a back stack with MainActivity under
                // SensorDetailActivity, so leaving the detail screen returns to the main screen
                // rather than to this flow.
                Intent[] intents = new Intent[2];
                //main activity
                Intent homeIntent = new Intent(AddNewSensorProcessActivity.this, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0] = homeIntent;

                //sensor detail activity
                Intent secondIntent = new Intent(AddNewSensorProcessActivity.this, SensorDetailActivity.class);
                secondIntent.putExtra("uuid", sensorUuid);
                intents[1] = secondIntent;

                //start both
                startActivities(intents);

                // This screen is closed so it is not left behind the new stack.
                finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onWrong(int errCode, String errMsg) {

            }
        });
    }

    //获取用户设备列表
    private void getUserDeviceList() {
        // Reloads all of the user's devices with details so the app store holds the new sensor
        // before the detail screen opens.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/v1/device");
        requestParams.put("detail", "1");
        HttpMethods.getUserDeviceList(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The callback delivers four lists in a fixed order: locks, centers, device states
                // and sensors.
                ArrayList<LockInfo> lockList = (ArrayList<LockInfo>) args[0];
                ArrayList centerList = (ArrayList) args[1];
                ArrayList<DeviceStates> stateList = (ArrayList<DeviceStates>) args[2];
                ArrayList<SensorInfo> sensorList = (ArrayList<SensorInfo>) args[3];

                //更新列表的状态信息
                for (int i = 0; i < lockList.size(); i++) {
                    for (int j = 0; j < stateList.size(); j++) {
                        // States are matched to devices by uuid, ignoring case; each lock is
                        // compared with every state, so a lock with several matching states keeps
                        // the values of the last one.
                        if (lockList.get(i).getUuid().equalsIgnoreCase(stateList.get(j).getUuid())) {
                            lockList.get(i).setOnoff_line(stateList.get(j).getOnoff_line());
                            lockList.get(i).setPower(stateList.get(j).getPower());
                            lockList.get(i).setLockStatus(stateList.get(j).getLocker_status());
                        }
                    }
                }
                //更新传感器的状态信息
                for (int i = 0; i < sensorList.size(); i++){
                    for (int j = 0; j < stateList.size(); j++){
                        // Sensors take online state, power and parent from their matching state;
                        // sensors with no match keep their own values.
                        if (sensorList.get(i).getUuid().equalsIgnoreCase(stateList.get(j).getUuid())){
                            sensorList.get(i).setOnoff_line(stateList.get(j).getOnoff_line());
                            sensorList.get(i).setPower(stateList.get(j).getPower());
                            sensorList.get(i).setParent(stateList.get(j).getParent());
                        }
                    }
                }
                //更新设备列表信息
                mDeviceInfoManager.replaceLockList(lockList);
                // The three lists replace the stored ones wholesale rather than being merged.
                mDeviceInfoManager.replaceCenterList(centerList);
                mDeviceInfoManager.replaceSensorList(sensorList);

                //重组BLE信息
                ArrayList<String> newLockList = new ArrayList<>();
                // Keeps BLE keys only for locks still on the account: with locks A and B and
                // stored keys for A and C, the key for C is cleared.
                for (int i = 0; i < lockList.size(); i++){
                    newLockList.add(lockList.get(i).getUuid());
                }
                ArrayList<BleKeyInfo> oldBleList = mBleDeviceInfoManager.getmBleKeyList();
                for (int i = 0; i < oldBleList.size(); i++){
                    if (!newLockList.contains(oldBleList.get(i).getUuid())){
                        //发现一个旧的需要删除的蓝牙密钥
                        String uuid = oldBleList.get(i).getUuid();
                        mBleDeviceInfoManager.clearUpBleKey(uuid);
                    }
                }

                // The sensor info is fetched only after the lists are stored, so the refresh
                // finishes before navigation.
                getSensorInfo(sensorUuid);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onWrong(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The back key takes the same confirmation path as the title-bar arrow instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        // 由确认对话框决定是否退出
        quit();
    }
}
