/*
 * Shows a calendar for picking repeat dates and hands the selection back to the caller. The left
 * title-bar icon closes with no result. The right action reads CalendarView2's int array and
 * returns it as the repeat_date extra with RESULT_OK, unless the array holds no non-zero value.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CalendarView2;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class RepeatCalendarActivity extends BaseActivity {


    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.calendar_view)
    CalendarView2 calendar_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_calendar);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        //标题栏事件
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.tv_right:
                        selFinish();
                        break;
                }
            }
        });

    }

    //选择完成
    private void selFinish() {
        // Any non-zero entry counts as a selection: {0,0,3} is accepted, while an all-zero or
        // empty array shows a prompt and keeps the screen open.
        int[] values = calendar_view.getSel();
        //检验是否有数据
        boolean b = false;
        for (int i = 0; i < values.length; i++) {
            if(values[i] != 0) {
                b =true;
                break;
            }

        }

        if (!b) {
            mToast.showText("请选择日期");
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntArray("repeat_date", values);
        intent.putExtras(bundle);
        // The whole array, zeros included, is returned, so the caller gets the same layout that
        // getSel produced.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }
}
