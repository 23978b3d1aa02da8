/*
 * Lets the user pick the days a linkage repeats on: each day row toggles a check mark, and a
 * visible mark means the day is chosen. The "from" extra picks the shared state. With 106 it edits
 * the valid days of the period in the static LinkageStatic.linkage, and with 107 it edits the
 * static LinkageIfTiming.cronDaysList. When isCustomize is 1, initView pre-checks marks from that
 * state. Day handlers flip a mark and call okClickChange. okClicked reads the marks back into a
 * day list, stores it and opens the next screen. Days run 1 for the mon mark to 6 for std and 7
 * for sun, matching imageView1 to imageView7.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class LinkageCustomizeCheckActivity extends AppCompatActivity {
    @BindView(R.id.linkage_customize_check_titlebar)
    CustomTitlebar mCustomTitlebar;
    @BindView(R.id.iv_customize_check_sun)
    ImageView imageView7;
    @BindView(R.id.iv_customize_check_mon)
    ImageView imageView1;
    @BindView(R.id.iv_customize_check_tues)
    ImageView imageView2;
    @BindView(R.id.iv_customize_check_wed)
    ImageView imageView3;
    @BindView(R.id.iv_customize_check_tur)
    ImageView imageView4;
    @BindView(R.id.iv_customize_check_fri)
    ImageView imageView5;
    @BindView(R.id.iv_customize_check_std)
    ImageView imageView6;
    /**
     * Found in initView from the title bar's tv_right; okClickChange recolours it to show whether
     * confirming is allowed.
     */
    TextView titlebarRightTv;
    //from:从哪个界面进入该页面
    private int from;
    //isCustomize：从自定义进入后回显用
    private int isCustomize;
    /**
     * Holds the days shown on entry. It may be the shared list object itself, but this class only
     * reads it, and okClicked always builds a new list.
     */
    private List<Integer> nowDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_customize_check);
        //设置控件根据状态栏高度自适应高度
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        //接收以进行判断
        from = intent.getIntExtra("from", 0);
        isCustomize = intent.getIntExtra("isCustomize", 0);

        initView();
    }

    private void initView() {

        titlebarRightTv = mCustomTitlebar.findViewById(R.id.tv_right);
        // For 107 the days live in LinkageIfTiming.cronDaysList, and confirming opens
        // LinkageIfTiming.
        if (from == 107) {
            if (isCustomize == 1) {
                //回显已选择的日期
                nowDays = LinkageIfTiming.cronDaysList;
                // A null shared list is replaced with an empty one, so no marks are checked and
                // the loop runs zero times.
                if (nowDays == null) {
                    nowDays = new ArrayList<>();
                }
                // Each stored number checks its matching mark; values outside 1 to 7 are skipped,
                // and duplicates set the same mark again. For example, [7, 1] shows the sun and
                // mon marks.
                for (int i = 0; i < nowDays.size(); i++) {
                    if (nowDays.get(i) == 7) {
                        imageView7.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 1) {
                        imageView1.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 2) {
                        imageView2.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 3) {
                        imageView3.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 4) {
                        imageView4.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 5) {
                        imageView5.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 6) {
                        imageView6.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Both buttons are live from the start. For 107, okClickChange never changes this, so
            // confirming works even with no day checked and stores an empty list.
            mCustomTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                @Override
                public void performAction(View view) {
                    switch (view.getId()) {
                        case R.id.iv_left:
                            finish();
                            break;
                        case R.id.tv_right:
                            okClicked();
                            break;
                    }
                }
            });
        } else if (from == 106) {
            // Without isCustomize, the 106 path starts with all seven days checked.
            if (isCustomize == 1) {
                //回显已选择的日期
                nowDays = LinkageStatic.linkage.getPeriod().getValid_days();
                for (int i = 0; i < nowDays.size(); i++) {
                    if (nowDays.get(i) == 1) {
                        imageView1.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 2) {
                        imageView2.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 3) {
                        imageView3.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 4) {
                        imageView4.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 5) {
                        imageView5.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 6) {
                        imageView6.setVisibility(View.VISIBLE);
                    } else if (nowDays.get(i) == 7) {
                        imageView7.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                imageView3.setVisibility(View.VISIBLE);
                imageView4.setVisibility(View.VISIBLE);
                imageView5.setVisibility(View.VISIBLE);
                imageView6.setVisibility(View.VISIBLE);
                imageView7.setVisibility(View.VISIBLE);
            }
            // Same action as on the 107 path; for 106, okClickChange replaces it once the user
            // toggles a day.
            mCustomTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                @Override
                public void performAction(View view) {
                    switch (view.getId()) {
                        case R.id.iv_left:
                            finish();
                            break;
                        case R.id.tv_right:
                            okClicked();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Turns the visible marks back into day numbers and hands them on. from decides which shared
     * state gets them and which screen opens next; any other value does nothing.
     */
    private void okClicked() {
        if (from == 106) {
            // Built in ascending order 1 to 7; for example, mon, wed and sun checked give [1, 3,
            // 7].
            List<Integer> days = new ArrayList<>();
            if (imageView1.getVisibility() == View.VISIBLE) {
                days.add(1);
            }
            if (imageView2.getVisibility() == View.VISIBLE) {
                days.add(2);
            }
            if (imageView3.getVisibility() == View.VISIBLE) {
                days.add(3);
            }
            if (imageView4.getVisibility() == View.VISIBLE) {
                days.add(4);
            }
            if (imageView5.getVisibility() == View.VISIBLE) {
                days.add(5);
            }
            if (imageView6.getVisibility() == View.VISIBLE) {
                days.add(6);
            }
            if (imageView7.getVisibility() == View.VISIBLE) {
                days.add(7);
            }
            // The new list replaces the period's valid days outright. The next screen is then
            // started on top of this one, which is not finished.
            LinkageStatic.linkage.getPeriod().setType(2);
            LinkageStatic.linkage.getPeriod().setValid_days(days);
            Intent intent = new Intent(LinkageCustomizeCheckActivity.this, LinkageNewBuildSetTimeActivity.class);
            startActivity(intent);
        } else if (from == 107) {
            // Here sun comes first: mon, wed and sun checked give [7, 1, 3], unlike the 106 order.
            List<Integer> days = new ArrayList<>();
            if (imageView7.getVisibility() == View.VISIBLE) {
                days.add(7);
            }
            if (imageView1.getVisibility() == View.VISIBLE) {
                days.add(1);
            }
            if (imageView2.getVisibility() == View.VISIBLE) {
                days.add(2);
            }
            if (imageView3.getVisibility() == View.VISIBLE) {
                days.add(3);
            }
            if (imageView4.getVisibility() == View.VISIBLE) {
                days.add(4);
            }
            if (imageView5.getVisibility() == View.VISIBLE) {
                days.add(5);
            }
            if (imageView6.getVisibility() == View.VISIBLE) {
                days.add(6);
            }
            // Replaces the shared static list, so LinkageIfTiming finds the new days there; with
            // nothing checked an empty list is stored.
            LinkageIfTiming.cronDaysList = days;
            Intent intent = new Intent(LinkageCustomizeCheckActivity.this, LinkageIfTiming.class);
            startActivity(intent);
        }
    }

    /**
     * Each day handler toggles its mark: GONE becomes VISIBLE, and any other state, including
     * INVISIBLE, becomes GONE. The row ids differ from the mark ids, so tapping a row toggles its
     * mark. okClickChange then updates the confirm button.
     */
    @OnClick(R.id.linkage_customize_check_sun)
    public void sunOclicked() {
        if (imageView7.getVisibility() == View.GONE) {
            imageView7.setVisibility(View.VISIBLE);
        } else {
            imageView7.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_mon)
    public void monOclicked() {
        if (imageView1.getVisibility() == View.GONE) {
            imageView1.setVisibility(View.VISIBLE);
        } else {
            imageView1.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_tues)
    public void tuesOclicked() {
        if (imageView2.getVisibility() == View.GONE) {
            imageView2.setVisibility(View.VISIBLE);
        } else {
            imageView2.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_wed)
    public void wedOclicked() {
        if (imageView3.getVisibility() == View.GONE) {
            imageView3.setVisibility(View.VISIBLE);
        } else {
            imageView3.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_tur)
    public void turOclicked() {
        if (imageView4.getVisibility() == View.GONE) {
            imageView4.setVisibility(View.VISIBLE);
        } else {
            imageView4.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_fri)
    public void friOclicked() {
        if (imageView5.getVisibility() == View.GONE) {
            imageView5.setVisibility(View.VISIBLE);
        } else {
            imageView5.setVisibility(View.GONE);
        }
        okClickChange();
    }

    @OnClick(R.id.linkage_customize_check_std)
    public void stdOclicked() {
        if (imageView6.getVisibility() == View.GONE) {
            imageView6.setVisibility(View.VISIBLE);
        } else {
            imageView6.setVisibility(View.GONE);
        }
        okClickChange();
    }

    /**
     * Only for 106, this enables or disables confirming to match whether any day is checked. It
     * recolours the confirm text and replaces the whole title-bar action. For 107 it does nothing.
     */
    private void okClickChange() {
        if (from == 106) {
            //对颜色改变的动态判断
            boolean monEnnable = false, tuesEnnable = false,
                    wedEnnable = false, turEnnable = false,
                    friEnnable = false, stdEnnable = false,
                    sunEnnable = false;
            if (imageView1.getVisibility() == View.VISIBLE) {
                monEnnable = true;
            }
            if (imageView2.getVisibility() == View.VISIBLE) {
                tuesEnnable = true;
            }
            if (imageView3.getVisibility() == View.VISIBLE) {
                wedEnnable = true;
            }
            if (imageView4.getVisibility() == View.VISIBLE) {
                turEnnable = true;
            }
            if (imageView5.getVisibility() == View.VISIBLE) {
                friEnnable = true;
            }
            if (imageView6.getVisibility() == View.VISIBLE) {
                stdEnnable = true;
            }
            if (imageView7.getVisibility() == View.VISIBLE) {
                sunEnnable = true;
            }
            // One checked day is enough; for example, with only sun checked, confirm stays
            // enabled.
            if (monEnnable || tuesEnnable || wedEnnable || turEnnable || friEnnable || stdEnnable || sunEnnable) {
                //当有任意一天不为空时使确定为选中颜色
                titlebarRightTv.setTextColor(Color.parseColor("#FF8C00"));
                mCustomTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                finish();
                                break;
                            case R.id.tv_right:
                                okClicked();
                                break;
                        }
                    }
                });
            } else {
                //当为空时确定为非选中颜色
                titlebarRightTv.setTextColor(Color.parseColor("#AAAAAA"));
                // With nothing checked, the new action handles only the back icon, so tapping
                // confirm does nothing and an empty day list can't be saved on this path.
                mCustomTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        switch (view.getId()) {
                            case R.id.iv_left:
                                finish();
                                break;
                        }
                    }
                });
            }
        }
    }
}
