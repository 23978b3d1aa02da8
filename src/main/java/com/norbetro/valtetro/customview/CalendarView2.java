/*
 * Draws a tappable grid of day cells sized from the screen and toggles each cell's selected state
 * on tap. Cells run seven per row across five rows. Indexes 0 to 30 hold the numbers 1 to 31, and
 * a month-end cell spans the fourth and fifth columns of the last row. A touch down turns its
 * coordinates into a 1-based cell number kept in downIndex. The matching touch up flips that cell
 * in sel, redraws, and passes a date of the current month to the listener. The inner Surface holds
 * the colors, paints, grid path and cell sizes, which onLayout rebuilds from the sizes onMeasure
 * stores.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历选择控件
 */
public class CalendarView2 extends View implements View.OnTouchListener {
    private static final String TAG = "anCalendar";//调试类型
    private Surface surface;
    private OnItemClickListener onItemClickListener;
    private Calendar calendar;//日历对象
    /**
     * Holds 1 to 31 at indexes 0 to 30 after init; drawing and the listener read each cell's day
     * number from here.
     */
    private int[] date = new int[31];//日期数字

    /**
     * Cells are numbered from 1, row by row, seven per row; 33 is folded into 32, and the value is
     * kept after the touch up.
     */
    private int downIndex;//点下时的格子序号
    private Date selectedStartDate;//选定的开始日期
    private Date selectedEndDate;//选定的结束日期
    private int curStartIndex;//年月对应的开始坐标
    private int curEndIndex;//一个月对应的结束坐标
    //是否要完成选择
    private boolean completed = false;
    //标记是否有在选择日期的动作
    private boolean isSelectMore = false;
    /**
     * Index k is 0 when cell k is clear and k + 1 when selected; indexes 0 to 30 are the days and
     * 31 is the month-end cell, which is why a downIndex of 32 maps to it.
     */
    private int[] sel = new int[32];  // 各格子选中状态，选中时存其序号

    public CalendarView2(Context context) {
        super(context);
        init();
    }

    public CalendarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化
    private void init() {
        surface = new Surface();
        // Density must be set before surface.init runs on layout, since the border width is
        // derived from it.
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.bgColor);
        setOnTouchListener(this);
        for (int i=1;i<32;i++){
            date[i-1] = i;
        }
        for (int i=0;i<32;i++){
            sel[i] = 0;
        }
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: the view takes the full screen width and two fifths of
        // the screen height, e.g. a 1080 by 2400 screen gives 1080 by 960.
        surface.width = getResources().getDisplayMetrics().widthPixels;
        surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;

        int widthSpec = MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY);//确切的大小
        int heightSpec = MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthSpec, heightSpec);
        // With EXACTLY specs the default measuring records exactly these sizes, so they are what
        // the view ends up with.
        super.onMeasure(widthSpec, heightSpec);
    }

    //布局
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "[onLayout] changed:" + (changed ? "new size" : "not change") + " left:" + left + " top:" + top
                + " right:" + right + " bottom:" + bottom);
        // Paints, the grid path and cell sizes are created only here, on a size change such as the
        // first layout; onDraw relies on them.
        if (changed) {
            surface.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    //绘制
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw");
        float monthHeight = surface.monthHeight;
        float weekHeight = surface.weekHeight;
        //设置文字颜色，画文字
        surface.cellBgPaint.setColor(surface.textColor);
        //画日历线
        canvas.drawPath(surface.boxPath, surface.borderPaint);
        //画选择点和选择区域
        drawDownOrSelectedBg(canvas);
        //画天数
        int color = surface.textColor;
        for (int i = 0; i < 31; i++){
            drawCellText(canvas,i,date[i]+"",color);
        }
        // The month-end label goes through index 32, which drawCellText shifts one column left so
        // it starts in the same cell as background index 31.
        drawCellText(canvas,32,"月末最后一天",color);

        super.onDraw(canvas);
    }

    //绘制文字 index:格子索引, dateTime : 显示的文字内容, color : 色值
    private void drawCellText(Canvas canvas, int index,String dateTime, int color) {
        // Index 32 lands at column 5 of row 5; using x - 2 plus a 16 pixel inset puts the label's
        // left edge in column 4, the first of the two cells it spans, instead of centering it.
        if(index == 32){
            int x = getXByIndex(index);
            int y = getYByIndex(index);
            surface.datePaint.setColor(color);
            // The baseline sits three fifths of the way down the cell's row.
            float offset = surface.weekHeight + (y - 1) * surface.cellHeight + surface.cellHeight * 3 / 5;
            canvas.drawText(dateTime, surface.cellWidth * (x - 2) + 16, offset, surface.datePaint);
        }else{
            int x = getXByIndex(index);
            int y = getYByIndex(index);
            surface.datePaint.setColor(color);
            float offset = surface.weekHeight + (y - 1) * surface.cellHeight + surface.cellHeight * 3 / 5;
            // Other labels are centered in their column by subtracting the measured text width
            // from the cell width and halving it.
            canvas.drawText(dateTime, surface.cellWidth * (x - 1) + (surface.cellWidth - surface.datePaint.measureText(dateTime)) / 2, offset, surface.datePaint);
        }

    }

    /**
     * 绘制日期背景
     *
     * @param index 日期所在的索引
     * @param color 该日期要填充的颜色
     */
    private void drawCellBg(Canvas canvas, int index, int color) {
        int x = getXByIndex(index);
        int y = getYByIndex(index);
        surface.cellBgPaint.setColor(color);
        // Left and top are inset by the border width so the fill does not cover the grid lines.
        float startX = surface.cellWidth * (x - 1) + surface.borderWidth;
        float startY = surface.monthHeight + surface.weekHeight + (y - 1) * surface.cellHeight + surface.borderWidth;
        // Index 31 is the month-end cell, so its fill is two cells wide; with cellWidth 154 it
        // starts just past 462 and runs 308 pixels less the border.
        if (index == 31){
            canvas.drawRect(startX, startY, startX + surface.cellWidth + surface.cellWidth - surface.borderWidth, startY + surface.cellHeight - surface.borderWidth,
                    surface.cellBgPaint);
            return;
        }
        canvas.drawRect(startX, startY, startX + surface.cellWidth - surface.borderWidth, startY + surface.cellHeight - surface.borderWidth,
                surface.cellBgPaint);
    }

    /**
     * 绘制点击起始结束背景效果
     */
    private void drawDownOrSelectedBg(Canvas canvas) {
        // Only nonzero entries of sel get the highlight color; all 32 indexes, days and month-end,
        // are checked.
        for (int i =0 ; i < 32; i++){
            if (sel[i] != 0){
                drawCellBg(canvas, i, surface.cellDownColor);
            }
        }
        return;
    }

    /**
     * Walks cell indexes from i up to, but not including, position, setting calendar's day to each
     * cell's number; the index whose date equals selectedStartDate goes into selected[0], and the
     * one equal to selectedEndDate goes into selected[1] and stops the walk.
     */
    private void findSelectedIndex(int i, int position, Calendar calendar, int[] selected) {
        while (i < position) {
            calendar.set(Calendar.DATE, date[i]);
            Date date = calendar.getTime();
            if (date.compareTo(selectedStartDate) == 0) {
                selected[0] = i;
            }
            if (date.compareTo(selectedEndDate) == 0) {
                selected[1] = i;
                break;
            }
            i++;
        }
    }

    /**
     * Maps a 0-based cell index to its 1-based column; with getYByIndex, index 9 gives column 3,
     * row 2.
     */
    private int getXByIndex(int index) {
        return index % 7 + 1;
    }

    private int getYByIndex(int index) {
        return index / 7 + 1;
    }

    /**
     * Shared drawing state: width and height are set by onMeasure and density by the view's init,
     * and init here derives everything else from them.
     */
    private class Surface {
        public int bgColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.parseColor("#444444");
        private int btnColor = Color.parseColor("#666666");
        private int borderColor = Color.parseColor("#CCCCCC");
        public int todayNumberColor = Color.RED;
        public int cellDownColor = Color.parseColor("#CCFFFF");
        public int cellSelectedColor = Color.parseColor("#99CCFF");
        public int weekBgColor = Color.parseColor("#EFEFF4");

        public Path boxPath;
        public Paint cellBgPaint;
        public Paint borderPaint;
        public Paint datePaint;
        public Paint monthPaint;
        public Paint weekPaint;
        public Paint monthChangeBtnPaint;
        public Paint weekBgPaint;

        public float cellHeight;
        public float cellWidth;
        public int width;
        public int height;
        public float density;
        public float borderWidth;
        public float monthHeight;
        public float weekHeight;
        public String[] weekText = new String[]{"日", "一", "二", "三", "四", "五", "六"};


        public void init() {
            // Reads the sizes the outer onMeasure stored on this same object.
            int height = CalendarView2.this.surface.height;
            int width = CalendarView2.this.surface.width;
            // With both header heights at 0 the whole height goes to five rows; height 960 and
            // width 1080 give cells of 192 by about 154.3.
            monthHeight = 0;
            weekHeight = 0;
            cellHeight = (height - monthHeight - weekHeight) / 5;
            cellWidth = width / 7f;

            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // At least one pixel, otherwise half a density-independent pixel: density 3 gives 1.5.
            borderPaint.setStrokeWidth(borderWidth = Math.max(1f, (float) (0.5 * density)));
            borderPaint.setAntiAlias(true);


            monthPaint = new Paint();
            monthPaint.setColor(textColor);
            monthPaint.setAntiAlias(true);//设置抗锯齿，当字体变大的时候需要用到
            float textSize = cellHeight * 0.4f;
            Log.d(TAG, "text size:" + textSize);
            monthPaint.setTextSize(textSize);
            monthPaint.setTypeface(Typeface.SANS_SERIF);//设置字体样式

            weekPaint = new Paint();
            weekPaint.setColor(Color.parseColor("#AAAAAA"));
            weekPaint.setAntiAlias(true);
            // Since weekHeight is 0, this text size is 0.
            weekPaint.setTextSize(weekHeight * 0.5f);
            weekPaint.setTypeface(Typeface.SANS_SERIF);

            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            // Day numbers are 28 percent of the cell height, e.g. 53.76 for a 192 pixel cell.
            datePaint.setTextSize(cellHeight * 0.28f);
            datePaint.setTypeface(Typeface.SANS_SERIF);

            boxPath = new Path();
            // The path starts at the origin, so this is the top edge; the next segment retraces it
            // while both header heights are 0.
            boxPath.rLineTo(width, 0);//上
            boxPath.moveTo(0, monthHeight + weekHeight);//移动画笔到点
            boxPath.rLineTo(width, 0);//月的下线
            //竖线
            for (int i = 1; i < 7; i++) {
                if (i == 4) {  // 第4条竖线不画到最后一行（"月末最后一天"占两格）
                    boxPath.moveTo(i * cellWidth, weekHeight);
                    boxPath.rLineTo(0, height - weekHeight - cellHeight);
                } else {
                    boxPath.moveTo(i * cellWidth, weekHeight);
                    boxPath.rLineTo(0, height - weekHeight);
                }
            }
            // Horizontal lines fall at one to five cell heights; the fifth is the bottom edge.
            for (int i = 1; i < 6; i++) {
                boxPath.moveTo(0, i * cellHeight);
                boxPath.rLineTo(width, 0);
            }

            monthChangeBtnPaint = new Paint();
            monthChangeBtnPaint.setAntiAlias(true);
            monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            monthChangeBtnPaint.setColor(btnColor);

            cellBgPaint = new Paint();
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);
            cellBgPaint.setColor(cellSelectedColor);

            weekBgPaint = new Paint();
            weekBgPaint.setAntiAlias(true);
            weekBgPaint.setStyle(Paint.Style.FILL);
            weekBgPaint.setColor(weekBgColor);
        }
    }

    /**
     * 设置点击事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * onTouch passes the same tapped day for all three dates.
         */
        void OnItemClick(Date downDate, Date upDate, Date selectedDate);
    }

    private void setSelectedDateByCoor(float x, float y) {
        // Touches in the header band leave downIndex at its last value; with both header heights
        // at 0 that band is only y of 0 or less.
        if (y > surface.monthHeight + surface.weekHeight) {
            int tempX = (int) (Math.floor(x / surface.cellWidth) + 1);
            int tempY = (int) (Math.floor((y - (surface.monthHeight + surface.weekHeight)) / Float.valueOf(surface.cellHeight)) + 1);
            // Worked example: x 500 and y 850 with 154.3 by 192 cells give column 4, row 5, so (5
            // - 1) * 7 + 4 = 32.
            downIndex = (tempY - 1) * 7 + tempX;
            // "月末最后一天"占两格，第二格也算作它
            if (downIndex == 33){
                downIndex = 32;
            }
            Log.d(TAG, "downIndex:" + downIndex);
        }
        invalidate();
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 忽略落在空白格子或未点中格子的触摸
                if (downIndex < 1 || downIndex > sel.length) {
                    break;
                }
                // Each tap toggles the cell, and the stored value is its 1-based number, as
                // callers of getSel see it.
                if (sel[downIndex-1] == 0){
                    sel[downIndex-1] = downIndex;
                }else{
                    sel[downIndex-1] = 0;
                }
                invalidate();
                if (onItemClickListener != null) {
                    // The tapped day in the current month. The month-end cell, and a day past the
                    // month's length, give the month's last day.
                    Calendar day = Calendar.getInstance();
                    // E.g. in a 30-day month, tapping 31 or the month-end cell both give the 30th.
                    int last = day.getActualMaximum(Calendar.DATE);
                    day.set(Calendar.DATE, downIndex == 32 ? last : Math.min(date[downIndex - 1], last));
                    onItemClickListener.OnItemClick(day.getTime(), day.getTime(), day.getTime());
                }
                break;
            case MotionEvent.ACTION_DOWN:
                setSelectedDateByCoor(event.getX(), event.getY());
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what keeps the later ACTION_UP coming
        // to this listener.
        return true;
    }

    public int[] getSel(){
        // Returns the view's own array, so writes by the caller show at the next redraw.
        return sel;
    }

}
