/*
 * Lets the user enter a six-digit code on a custom number keyboard, or generate one with a rolling
 * animation, and hands it back to the caller. Keyboard callbacks go straight into the CodeInput
 * view. The title bar's right action returns the entered code as the pwd extra with result 1000
 * once checkPwd accepts it, while the left action and the back key return 1001. Generation runs a
 * daemon Timer whose task posts refresh messages to mUIHandler and advances a counter through
 * update. Each stage freezes one more leading digit and re-randomises the rest, and modifyPwdAuto
 * restarts the timer with a longer period per stage until stage 6 stops it.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.XNumberKeyboardView;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CodeInput;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SendPwdActivity extends BaseActivity implements XNumberKeyboardView.IOnKeyboardListener {
    @BindView(R.id.input_pwd)
    CodeInput input_pwd;
    @BindView(R.id.tv_input_pwd_hint)
    TextView tv_input_pwd_hint;
    private ToastCommon mToastCommon;
    private CustomTitlebar titlebar;
    private XNumberKeyboardView keyboardView;

    private Random random;
    private String pwd;
    /**
     * textTmep1 to textTmep5 hold the first one to five digits fixed by the finished stages.
     */
    private String textTmep1;
    private String textTmep2;
    private String textTmep3;
    private String textTmep4;
    private String textTmep5;
    private String textTmep6;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Runs on the Timer thread: it posts a refresh to the main thread first, then advances the
     * counter.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            MyLogger.ddLog("111").e("222");
            mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_NUM);

            update();
        }
    }

    /**
     * Each stage lasts 400 counter units. interval accumulates the period after every tick, and
     * stage is interval / 400, rounded down.
     */
    double intervalPerBit = 2 * 200;
    float interval;
    int stage;
    int newStage;

    long timerinterval;
    /**
     * 生成随机六位密码
     */
    @OnClick(R.id.tv_generate_random_pwd)
    public void generate() {
        generateRandomPwd();
    }

    /**
     * Resets the counter and starts from stage 0. modifyPwdAuto cancels any running timer, so
     * pressing the button again restarts the animation.
     */
    synchronized void generateRandomPwd(){
        interval = 0;
        pwd = "";
        modifyPwdAuto();
    }
    synchronized void modifyPwdAuto(){
        stage = ( int ) (interval / intervalPerBit);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();  // 将原任务从队列中移除
            timerTask = null;
        }
        // Stage 6 means all six digits are fixed, so the timer stays cancelled.
        if (stage == 6){
            return;
        }
        // The period is 400 / ((6 - stage) * 6) ms with integer truncation: stage 0 gives 400 / 36
        // = 11 ms and stage 5 gives 400 / 6 = 66 ms, so digits change more slowly as more of them
        // are fixed.
        timerinterval = ( long ) (intervalPerBit / (( long ) ((6 - stage) * 6)));

        timer = new Timer(true);
        timerTask = new MyTimerTask();
        // A delay of 0 makes the first refresh of each stage immediate.
        timer.scheduleAtFixedRate(timerTask, 0, timerinterval);
    }
    /**
     * Called from each tick, it restarts the timer only when adding this tick's period crosses the
     * next multiple of 400. At 11 ms per tick in stage 0, for example, the 37th tick lifts
     * interval from 396 to 407 and moves to stage 1.
     */
    synchronized void update(){
        stage = ( int ) (interval / intervalPerBit);
        timerinterval = ( long ) (intervalPerBit / (( long ) ((6 - stage) * 6)));
        interval = interval + timerinterval;
        newStage = ( int ) (interval / intervalPerBit);
        if (newStage == (stage + 1)){
            modifyPwdAuto();
        }

    }

    public static final int UI_MSG_REFRESH_NUM = 1;
    Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case UI_MSG_REFRESH_NUM:
                    // Stage k keeps the k-digit prefix from the earlier stages and appends 6 - k
                    // fresh digits. The first fresh digit of the last refresh in that stage
                    // becomes part of the next prefix.
                    switch (stage){
                        case 0:
                            pwd = getRandomPwd(6);
                            textTmep1 = pwd.substring( 0,1);
                            input_pwd.setText(pwd);
                            break;
                        case 1:
                            pwd = getRandomPwd(5);
                            input_pwd.setText(textTmep1+pwd);
                            textTmep2 = textTmep1 + pwd.substring( 0,1);
                            
                            break;
                        case 2:
                            pwd = getRandomPwd(4);
                            input_pwd.setText(textTmep2+pwd);
                            textTmep3 = textTmep2 + pwd.substring( 0,1);
                            break;
                        case 3:
                            pwd = getRandomPwd(3);
                            input_pwd.setText(textTmep3+pwd);
                            textTmep4 = textTmep3 + pwd.substring( 0,1);

                            break;
                        case 4:
                            pwd = getRandomPwd(2);
                            input_pwd.setText(textTmep4+pwd);
                            textTmep5 = textTmep4 + pwd.substring( 0,1);

                            break;
                        case 5:
                            pwd = getRandomPwd(1);
                            input_pwd.setText(textTmep5+pwd);
                            break;
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_send_pwd);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        random = new Random();

        titlebar = findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        setResult(1001);
                        finish();
                        break;
                    case R.id.tv_right:
                        if (checkPwd()) {
                            Intent data = new Intent();
                            data.putExtra("pwd", new String(input_pwd.getStr()));
                            setResult(1000, data);
                            finish();
                            // jumpAnimation(2) applies the right-to-left slide to this closing
                            // transition.
                            jumpAnimation(2);
                        }
                        break;
                }
            }
        });

        input_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        keyboardView = (XNumberKeyboardView) findViewById(R.id.view_keyboard);
        keyboardView.setIOnKeyboardListener(this);
    }

    /**
     * Builds a string of randomNumLen decimal digits, each 0 to 9 from SecureRandom; a length of 0
     * returns an empty string.
     */
    public static String getRandomPwd(int randomNumLen) {
        int[] array = new int[randomNumLen];//创建用于存数字的数组
        String pwd = "";
        for (int i = 0; i < randomNumLen; i++) {
            SecureRandom r = new SecureRandom();//创建随机数类
            int num = r.nextInt(10);//创建0-10的随机整数，不包括10
            pwd += String.valueOf(num);
            array[i] = num;
        }
        return pwd;
    }

    /**
     * 验证密码是否输入正确
     */
    public boolean checkPwd() {
        // Accepts only codes of at least six characters. Otherwise it shows a red toast and
        // returns false, which keeps the screen open.
        if (TextUtils.isEmpty(input_pwd.getStr()) || input_pwd.getStr().length() < 6) {
            mToastCommon.ToastShow(SendPwdActivity.this, R.drawable.toast_style_red, -1, "请输入有效密码");
            return false;
        } else {
            return true;
        }
    }

    public void jumpAnimation(int num) {
        if (num == 1) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);//由左向右滑动效果
        } else if (num == 2) {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);//由右向左滑动效果
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event sets 1001 and finishes, and the event is still passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(1001);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Locks the same monitor as the synchronized timer methods, so cancellation cannot
        // interleave with modifyPwdAuto starting a new timer.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        // Drops refresh messages that are already queued, so none reach the views after
        // destruction.
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onInsertKeyEvent(String text) {
        input_pwd.inputNumber(text);
    }

    @Override
    public void onDeleteKeyEvent() {
        input_pwd.deleteNumber();
    }
}
