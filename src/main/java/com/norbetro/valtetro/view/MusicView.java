/*
 * Draws a horizontal time ruler near the top and one vertical bar per value passed to updateDate.
 * Sizes derive from the historyscore_tb dimension: the tick step is 0.3 of it and the bar offset
 * 2.4 of it. updateDate sets the ruler's tick count and appends a value, and onDraw paints nothing
 * until the first value exists.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norbetro.valtetro.R;

import java.util.ArrayList;
import java.util.List;

public class MusicView extends View {
    /**
     * Only half of it, 15, is used, as a fixed pixel offset for the bars' centre line.
     */
    private float maxValue=30;
    List<Float> mdataSource;
    List<String> mdataDate;
    ViewGroup.LayoutParams mLayoutParams;
   /* 控制曲线间的距离*/
    private float space;
    //控制绘制距离
    private float interval_left_right;
    //控制曲线高度
    private float controllHeight;
    private int firstPostion=0;
    /**
     * Multiplies the width requested in init.
     */
    private int sLine=1;
    /**
     * 统计线
     */
    private Paint paintLine;
    /**
     * 刻度线
     */
    private Paint paintGraduation;

    private int graduationColor = 0x5FAAAAAA;

    private int dateColor = 0xFF8C00AA;

    private int lineColor = R.color.valtetro_yellow;

    public MusicView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MusicView(Context context) {
        super(context);

        init();
    }

    /**
     * 刻度画笔
     */
    private Paint paintDate;
    //默认查询为1
    private int graduation=1;

    private void init() {
        space=getResources().getDimension(R.dimen.historyscore_tb);
        interval_left_right= 0.3f* this.space;
        controllHeight=2.4f* this.space;
        paintDate=new Paint();
        paintDate.setStrokeWidth(space*0.2f);
        paintDate.setTextSize(space*1.2f);
        paintDate.setColor(dateColor);
        paintLine=new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStrokeWidth(space*0.5f);
        paintLine.setColor(getResources().getColor(lineColor));
        paintGraduation=new Paint();
        paintGraduation.setStrokeWidth(space*0.1f);
        paintGraduation.setColor(graduationColor);
        mdataSource=new ArrayList<Float>();

        /*预设6分,所以六个刻度单位，控制时间轴*/
        mdataDate=new ArrayList<String>();
        mdataDate.add("00");
        mdataDate.add("05");
        mdataDate.add("10");
        mdataDate.add("15");
        mdataDate.add("20");
        mdataDate.add("25");
        mdataDate.add("30");
        // The cast truncates the step alone before multiplying: a dimension of 5 gives a step of
        // 1.5, cast to 1, so the width is 1 * 35 * 5 * 1 + 50 = 225; a dimension of 10 gives 3 *
        // 175 + 50 = 575.
        mLayoutParams=new ViewGroup.LayoutParams(((int) this.interval_left_right *35*5*sLine)+50,ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(mLayoutParams);

        invalidate();

    }

    /**
     * select becomes the ruler's tick count and fb the next bar, so the value from the nth call is
     * drawn at x = 50 + step * (n - 1).
     */
    public void updateDate(int select, float fb){
        graduation=select;
        mdataSource.add(fb);
        Log.i("updateDate--->","wight:"+getWidth()+".height:"+getHeight()*0.8);
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {

        if(null==mdataSource||mdataSource.size()==0){
            return;
        }

        // The ruler starts 50 pixels in, at 20 percent of the height, and is step * graduation
        // long.
        canvas.drawLine(50,getHeight()*0.2f,50+this.interval_left_right*graduation,getHeight()*0.2f,paintGraduation);
        //0--30
        for (int i=0;i<mdataDate.size();i++){
            // Labels sit 25 steps apart, shifted 3 steps left and raised 4 steps above the ruler;
            // with a step of 3 the "05" label starts at x = 50 + 75 - 9 = 116.
            String text=mdataDate.get(i);
            canvas.drawText(text,50+(this.interval_left_right*(25*i))-this.interval_left_right*3,getHeight()*0.2f-this.interval_left_right*4,paintDate);
        }


        // 每 5 格画一条长刻度，其余为短刻度
        for (int i=0;i<graduation;i++){
            // Ticks rise from the ruler; with a step of 3, long ticks are 12 pixels tall and short
            // ones 6.
            if (i%5==0){
                canvas.drawLine(50+this.interval_left_right *i,getHeight()*0.2f,50+this.interval_left_right *i,getHeight()*0.2f-this.interval_left_right*4,paintGraduation);
            }else {
                canvas.drawLine(50+this.interval_left_right *i,getHeight()*0.2f,50+this.interval_left_right *i,getHeight()*0.2f- this.interval_left_right*2,paintGraduation);
            }

        }


        for(int i=0;i< mdataSource.size();i++){
            // Each bar is centred on height - 2 * controllHeight - 15 and reaches value / 1.5
            // above and below that line, so a value of 30 draws a 40-pixel bar.
            canvas.drawLine(50+this.interval_left_right * i,getHeight()-controllHeight*2-maxValue/2-mdataSource.get(i)/1.5f,50+this.interval_left_right * i,getHeight()-controllHeight*2-maxValue/2+ mdataSource.get(i)/1.5f,paintDate);
        }

    }

}
