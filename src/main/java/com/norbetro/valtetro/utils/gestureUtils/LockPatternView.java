/*
 * A custom view that turns touch strokes over a 3x3 grid into an ordered list of cells.
 * onSizeChanged computes the square size; hit testing and drawing both work from the square
 * centres based on it. mPattern holds the order of the cells and mDrawLookup marks which cells are
 * taken; addCell and clearPattern keep the two in step. A touch down clears the grid and starts a
 * stroke, a move adds the cells it passes, lifting the finger reports the pattern, and a cancel
 * throws it away. The display mode only changes the colours onDraw uses.
 */
package com.norbetro.valtetro.utils.gestureUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots; the user joins dots with a finger to draw a gesture password. The listener
 * hears when a stroke starts, each dot added, and the finished pattern.
 */
public class LockPatternView extends View {

    /**
     * Colour of unselected dots; onDraw picks between the two colours below by display mode.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
    private static final int COLOR_SELECTED = Color.parseColor("#FDD835");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    /** One dot of the grid; each row/column pair has a single shared instance. */
    public static class Cell {
        /**
         * Filled once in the static block. of() hands out these objects, so two lookups of the
         * same position return the same object.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public static Cell of(int row, int column) {
            // Anything outside 0..2 gets a clear IllegalArgumentException instead of an array
            // index error.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0..2");
            }
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the drawn pattern is shown. */
    public enum DisplayMode {
        /**
         * onDraw only checks for Wrong; Correct and Animate draw alike.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * Called with a read-only copy after each cell is added, including a skipped middle cell
         * that is filled in.
         */
        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * The cells in the order drawn; capacity 9 because each cell can appear at most once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * Set view of mPattern; hitCell uses it to refuse cells already drawn, so no cell is added
     * twice.
     */
    private final boolean[][] mDrawLookup = new boolean[3][3];

    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True once the current stroke has hit a cell; only then does onDraw extend the line to the
     * finger.
     */
    private boolean mPatternInProgress;
    private boolean mTactileFeedbackEnabled = true;
    /**
     * Last finger position, used as the loose end of the line while drawing.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * Size of one of the nine squares; 0 until onSizeChanged has run.
     */
    private float mSquareWidth;
    private float mSquareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /** Takes the drawn pattern away and lets the user draw again. */
    public void clearPattern() {
        // Clears the list and the lookup together; the listener is not told here, so callers do
        // that.
        mPattern.clear();
        clearDrawLookup();
        // Resets the mode so that a Wrong display does not carry over to the next attempt.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // onTouchEvent checks both this flag and isEnabled().
        mInputEnabled = enabled;
    }

    private void clearDrawLookup() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDrawLookup[i][j] = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred side is 240 dp, limited by the parent, and the view is made square on the
        // smaller side. At density 2 the preferred side is 480 px; an exact width of 300 and a
        // height of at most 1000 give 300 and 480, so the side is 300.
        int minSide = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(minSide, widthMeasureSpec);
        int height = resolveSize(minSide, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The grid fills the area inside the padding: a width of 300 with 15 px padding on each
        // side gives 90 px squares.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
        // The stroke is 6% of a square with a floor of 2 px: a 90 px square gives 5.4 px.
        mPathPaint.setStrokeWidth(Math.max(2f, mSquareWidth * 0.06f));
    }

    private float centerXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    /** The cell whose hit area (the inner 70% of its square) holds x,y, or null. */
    private Cell hitCell(float x, float y) {
        // Only the inner 70% of a square counts as a hit, so a finger passing between dots misses
        // them. A 90 px square hits within 31.5 px of its centre.
        float hitW = mSquareWidth * 0.7f;
        float hitH = mSquareHeight * 0.7f;
        for (int row = 0; row < 3; row++) {
            float cy = centerYForRow(row);
            // Rows are tested first, so a whole row is skipped when y misses it.
            if (Math.abs(y - cy) > hitH / 2) {
                continue;
            }
            for (int col = 0; col < 3; col++) {
                float cx = centerXForColumn(col);
                if (Math.abs(x - cx) <= hitW / 2) {
                    // A cell already drawn gives null, the same as a miss, so the stroke passes
                    // over it.
                    return mDrawLookup[row][col] ? null : Cell.of(row, col);
                }
            }
        }
        return null;
    }

    /**
     * The cell hit at x,y, with the dot half-way between it and the last cell added first when the
     * stroke jumped over one.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dCol = cell.column - last.column;
            // The middle cell is added only for straight jumps of two: along a row, along a
            // column, or across a diagonal. From (0,0) to (2,2), dRow and dCol are 2 and the
            // middle is (1,1). From (0,0) to (1,2), dRow is 1, so nothing is added. dRow / 2 is
            // always -1, 0 or 1.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dCol) == 2 || dCol == 0)) {
                int midRow = last.row + dRow / 2;
                int midCol = last.column + dCol / 2;
                // A middle cell the stroke has already taken is not added again.
                if (!mDrawLookup[midRow][midCol]) {
                    addCell(Cell.of(midRow, midCol));
                }
            }
        }
        addCell(cell);
        if (mTactileFeedbackEnabled) {
            // FLAG_IGNORE_GLOBAL_SETTING gives the tick even when haptic feedback is off in the
            // system settings; it only comes when a cell is added.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        mDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // A fresh copy on each call, so the listener can neither change mPattern nor see later
            // additions through it.
            mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(mPattern)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            // Returning false leaves the event to other handlers.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern, and the listener hears about the clear
                // before any cell is added.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                Cell hit = detectAndAddHit(event.getX(), event.getY());
                if (hit != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                } else {
                    // A touch down away from the dots does not start the stroke yet; the first
                    // cell hit during a move starts it.
                    mPatternInProgress = false;
                }
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int before = mPattern.size();
                detectAndAddHit(event.getX(), event.getY());
                // The size is compared because one move can add two cells, a middle cell and the
                // hit; onPatternStart fires once, for the first cell.
                if (!mPatternInProgress && mPattern.size() > before) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                }
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger with no cells reports nothing. The pattern stays on screen
                // until the next touch down or clearPattern.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel throws the pattern away without calling onPatternDetected.
                mPatternInProgress = false;
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_SELECTED;
        // The dot radius is 12% of the smaller square side, and selected dots are drawn 1.5 times
        // larger.
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.12f;

        if (!mPattern.isEmpty()) {
            // rewind lets the same Path object be reused on each frame.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float x = centerXForColumn(cell.column);
                float y = centerYForRow(cell.row);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            if (mPatternInProgress) {
                // During a stroke, the line runs on from the last cell to the finger.
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(activeColor);
            canvas.drawPath(mPath, mPathPaint);
        }

        // The dots are drawn after the path so that they sit on top of the line.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                mDotPaint.setColor(mDrawLookup[row][col] ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerXForColumn(col), centerYForRow(row),
                        mDrawLookup[row][col] ? radius * 1.5f : radius, mDotPaint);
            }
        }
    }
}
