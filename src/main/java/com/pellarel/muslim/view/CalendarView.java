/*
 * Draws one month of the Umm al-Qura Hijri calendar as a seven-column grid under a title and a
 * weekday strip, and lets a tap pick a day. showDate, nextMonth and preMonth each call setup.
 * setup walks a Gregorian Calendar through HijriCalendarDate to build the cell numbers, the first,
 * last and selected cell indices and the title, and then a new layout is requested. onMeasure
 * turns the row count into the view height and the touchable grid rectangle, onDraw paints from
 * the same fields, and onTouchEvent maps a lifted finger back to a cell index. Only setup reads
 * mOffset, so setOffset affects only the next setup call.
 */
package com.pellarel.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pellarel.muslim.R;
import com.pellarel.muslim.hijri.HijriCalendarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends View {
    public static final String TAG = "CalendarView";

    private int mStartX = 0;
    private int mStartY = 0;
    private int mContentWidth = 0;
    private int mCellWidth = 0;
    private int mCellHeight = 0;
    /**
     * Width-to-height ratio of a date cell, so a cell is about 0.6 of its width tall; a 145 px
     * cell width gives (int)(145 / 1.667) = 87 px.
     */
    private float mCellAspectRatio = 350f / 210;
    private float mHorizontalPadding = 0;
    private Paint mBgPaint = null, mTextPaint = null, mBorderPaint = null;
    private Rect mRect = new Rect();
    private RectF rectF = new RectF();
    /**
     * Date rows in view coordinates, set in onMeasure; onTouchEvent ignores lifts outside it, and
     * it stays empty until a list of days exists.
     */
    private Rect mGridBoundary = new Rect();

    private float mTitleTextSize = 0;
    private float mWeekTextSize = 0;

    public static final float WEEK_TEXT_SIZE = 18f, TITLE_TEXT_SIZE = 14f;

    public static final String[] DAYS = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    public static final int TITLE_HEIGHT = 40, ROUND_RECT_RADIUS = 15, ROUND_RECT_HEIGHT = 40;
    /**
     * Number shown in each cell, left to right and row by row: the trailing days of the previous
     * Hijri month, the current month's days, then 1, 2, ... of the next month. It is null until
     * setup has run, and then no grid is measured, drawn or touched.
     */
    private List<Integer> allDays;

    private int mCurrentYear;

    public int getCurrentYear() {
        return mCurrentYear;
    }

    private int mCurrentMonth;
    private int mDateNumOfMonth;
    private int mOffset;

    /**
     * Gregorian first and last days of the shown Hijri month; nextMonth and preMonth step one day
     * beyond these to reach the neighbouring month.
     */
    private SimpleDate mFirstDayOfMonth;
    private SimpleDate mLastDayOfMonth;
    /**
     * Day given to showDate; each later setup selects it again whenever its Hijri month and year
     * are the ones shown.
     */
    private SimpleDate mDefaultSelectedDate;
    /**
     * Cell indices bounding the current month in allDays; cells outside them are drawn grey and
     * never get the selection ring. mSelectedDayIndex starts at -1, so nothing is selected before
     * setup.
     */
    private int mFirstDayIndex;
    private int mLastDayIndex;
    private int mSelectedDayIndex;
    private String mTitleText;


    public interface OnDateChangeListener {
        void onDateChanged(int year, int month);
    }

    private OnDateChangeListener mOnDateChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedDayIndex = -1;
        mTitleText = "date";
        mOffset = 0;
        allDays = null;
        mOnDateChangeListener = null;
        // initPaint has to run first: initFromXML uses its sp-based sizes as defaults and writes
        // into the mTextPaint it creates.
        initPaint();
        initFromXML(context, attrs);
    }

    private void initPaint() {
        mWeekTextSize = sp2px(WEEK_TEXT_SIZE);
        mTitleTextSize = sp2px(TITLE_TEXT_SIZE);
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#1cae7f"));
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(mWeekTextSize);
        mTextPaint.setAntiAlias(true);
        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.parseColor("#36bb90"));
        mBorderPaint.setAntiAlias(true);

    }

    private void initFromXML(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.calendar_view);
        mTitleTextSize = a.getDimension(R.styleable.calendar_view_titleTextSize, mTitleTextSize);
        mWeekTextSize = a.getDimension(R.styleable.calendar_view_weekTextSize, mWeekTextSize);
        // The week size is set on mTextPaint again because initPaint set it before the XML value
        // was known; the title size is applied at each draw instead.
        mTextPaint.setTextSize(mWeekTextSize);
        mHorizontalPadding = a.getDimension(R.styleable.calendar_view_horizontalPadding, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, whatever its mode, and the height is computed
        // here rather than taken from heightMeasureSpec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mStartX = (int) mHorizontalPadding;
        mContentWidth = width - mStartX * 2;
        // With width 1080 and 30 px padding, the content is 1020 px and each cell is 1020 / 7 =
        // 145 px; the 5 px remainder stays unused at the right.
        mCellWidth = (width - mStartX * 2) / 7;
        mCellHeight = (int) (mCellWidth / mCellAspectRatio);

        int height = 0;
        height += dip2px(TITLE_HEIGHT);
        height += dip2px(ROUND_RECT_HEIGHT);
        if (allDays != null) {
            // Rounding up counts a partly filled week as a row; for example 3 fill cells + 30 days
            // + 2 blanks = 35 cells gives 5 rows.
            int rows = (int) Math.ceil(allDays.size() / 7f);
            int gridHeight = rows * mCellHeight;
            // The dates are drawn 0.3 cell below the weekday strip (onDraw), and so are touched.
            int gridTop = height + (int) (mCellHeight * 0.3f);
            mGridBoundary.set((int) mHorizontalPadding, gridTop, (int) mHorizontalPadding + mContentWidth,
                    gridTop + gridHeight);
            height += gridHeight;
        } else {
            mGridBoundary.set(0, 0, 0, 0);
        }
        // A second title height is added as empty space below the date rows.
        height += dip2px(TITLE_HEIGHT);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mBgPaint);

        // Bands stack down from the top edge: the title, the rounded weekday strip, then the date
        // rows.
        mStartY = 0;

        float textStartX, textStartY;

        textStartX = mStartX;
        textStartY = mStartY;

        if (mTitleText != null) {
            mTextPaint.setColor(Color.WHITE);
            float titleHeight = dip2px(TITLE_HEIGHT);
            textStartY += titleHeight;
            mTextPaint.setTextSize(mTitleTextSize);
            mTextPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mRect);
            // Centres the title horizontally across the content width, not the full view width.
            float x = textStartX + (mContentWidth - mRect.width()) * 0.5f;
            // The 10 pixel shift lifts the title baseline; the bounds are measured at mTitleTextSize.
            float y = textStartY - (titleHeight - mRect.height()) * 0.5f - 10;

            canvas.drawText(mTitleText, x, y, mTextPaint);
        }

        //draw rounded rect
        float radius = dip2px(ROUND_RECT_RADIUS);
        float roundedRectHeight = dip2px(ROUND_RECT_HEIGHT);
        rectF.set(textStartX, textStartY, textStartX + mContentWidth, textStartY + roundedRectHeight);
        canvas.drawRoundRect(rectF, radius, radius, mBorderPaint);
        //draw week day names
        textStartY += roundedRectHeight;

        float weekHeight = dip2px(ROUND_RECT_HEIGHT);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(mWeekTextSize);
        for (int i = 0; i < DAYS.length; ++i) {
            String mWeekText = DAYS[i];
            mTextPaint.getTextBounds(mWeekText, 0, mWeekText.length(), mRect);
            float x = textStartX + (mCellWidth - mRect.width()) * 0.5f;
            // textStartY is the strip's bottom edge here, so this places each weekday name about
            // centred vertically in the strip.
            float y = textStartY - (weekHeight - mRect.height()) * 0.5f;
            canvas.drawText(mWeekText, x, y, mTextPaint);
            textStartX += mCellWidth;
        }

        textStartX = mStartX;
        // Moves to the bottom edge of the first date row: a 0.3-cell gap plus one cell, the same
        // top that onMeasure gives mGridBoundary.
        textStartY += mCellHeight + mCellHeight * 0.3f;
        drawDate(canvas, textStartX, textStartY);
    }

    /**
     * startY is the bottom edge of the current row; after seven cells x returns to startX and y
     * moves down one cell height.
     */
    private void drawDate(Canvas canvas, float startX, float startY) {
        if (allDays == null) {
            return;
        }
        int col = 0;
        float textStartX = startX, textStartY = startY;

        for (int i = 0; i < allDays.size(); i++) {
            if (i < mFirstDayIndex || i > mLastDayIndex) {
                mTextPaint.setColor(Color.LTGRAY);
            } else {
                mTextPaint.setColor(Color.WHITE);
            }

            // The ring is drawn only for an in-month index: an outer circle half the cell height
            // in radius centred in the cell, then a white circle 3 dp smaller. The day number is
            // then drawn in green over the white.
            if (i == mSelectedDayIndex && i >= mFirstDayIndex && i <= mLastDayIndex) {
                float circleR = mCellHeight * 0.5f;
                float x = textStartX + mCellWidth * 0.5f;
                float y = textStartY - circleR;
                mTextPaint.setColor(Color.parseColor("#5acfa9"));
                canvas.drawCircle(x, y, circleR, mTextPaint);
                circleR -= dip2px(3);
                mTextPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, circleR, mTextPaint);
                mTextPaint.setColor(Color.parseColor("#5fd0ac"));
            }

            String text = "" + allDays.get(i);
            mTextPaint.getTextBounds(text, 0, text.length(), mRect);
            // Horizontal centring uses measureText, vertical centring uses the measured bounds
            // height.
            float textWidth = mTextPaint.measureText(text);
            float x = textStartX + (mCellWidth - textWidth) * 0.5f;
            float y = textStartY - (mCellHeight - mRect.height()) * 0.5f;
            canvas.drawText(text, x, y, mTextPaint);
            textStartX += mCellWidth;

            ++col;
            if (col >= 7) {
                col = 0;
                textStartX = startX;
                textStartY += mCellHeight;
            }
        }
    }

    /**
     * The day after the last day is day 1 of the next Hijri month. requestLayout lets the height
     * change when the row count does. If setup throws, the error is only printed and allDays keeps
     * its old list.
     */
    public void nextMonth() {
        if (mLastDayOfMonth != null) {
            try {
                Calendar calendar = mLastDayOfMonth.toCalendar();
                calendar.add(Calendar.DATE, 1);
                allDays = setup(calendar, mOffset);
                requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The day before the first day is the last day of the previous Hijri month; setup rewinds it
     * to that month's day 1.
     */
    public void preMonth() {
        if (mFirstDayOfMonth != null) {
            try {
                Calendar calendar = mFirstDayOfMonth.toCalendar();
                calendar.add(Calendar.DATE, -1);
                allDays = setup(calendar, mOffset);
                requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gregorian year, 1-based month and day. weekday is set only on mFirstDayOfMonth, to the
     * weekday value from the Hijri helper.
     */
    private class SimpleDate {
        public int year;
        public int month;
        public int date;
        public int weekday;

        public SimpleDate() {

        }

        public SimpleDate(Calendar calendar) {
            if (calendar != null) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                date = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        /**
         * Starts from the current instant, so the time of day is the present one and only the date
         * fields come from this object.
         */
        public Calendar toCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, date);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.YEAR, year);
            return calendar;
        }
    }


    public DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }


    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives (int)(22.5 + 0.5) = 23.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public final int sp2px(float spValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * setup moves the given Calendar with add, so the caller's object ends on the last day of the
     * shown Hijri month.
     */
    public void showDate(Calendar calendar) {
        if (calendar != null) {
            try {
                mDefaultSelectedDate = new SimpleDate(calendar);
                allDays = setup(calendar, mOffset);
                requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the Hijri month and year, the first and last days, the cell indices, the selection and
     * the title, then notifies the listener, and returns the new cell list for the caller to
     * store.
     */
    private List<Integer> setup(Calendar calendar, int offset) {
        String log = calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.MONTH) + " "
                + calendar.get(Calendar.YEAR);
        Log.i(TAG, log);
        List<Integer> days = new ArrayList<>();
        // move back to hijri day 1
        calendar.add(Calendar.DAY_OF_MONTH, -HijriCalendarDate.ummalQuraCalendar(calendar, offset)[1] + 1);
        // weekday, date, month, year
        int[] date = HijriCalendarDate.ummalQuraCalendar(calendar, offset);
        // get first day index of first week
        int weekday = date[0];
        // get month
        int month = date[2];
        int year = date[3];
        mCurrentMonth = month;
        mCurrentYear = year;
        mFirstDayOfMonth = new SimpleDate(calendar);
        mFirstDayOfMonth.weekday = weekday;

        // add blank day filling to first week
        int dayFill = weekday - 1;
        if (dayFill > 0) {
            // move back for blank day filling
            calendar.add(Calendar.DATE, -dayFill);
            int firstDay = HijriCalendarDate.ummalQuraCalendar(calendar, offset)[1];
            // add blank day filling to list
            for (int i = 0; i < dayFill; i++) {
                days.add(firstDay);
                firstDay++;
            }
            // move forward
            calendar.add(Calendar.DATE, dayFill);
        }

        // get the day count of days of current month,
        // and set last day of current month
        int daysOfCurrentMonth = 30;
        // From day 1, adding 29 days reaches a candidate day 30. If the helper reports a different
        // month there, the month has 29 days and the calendar steps back one.
        calendar.add(Calendar.DAY_OF_MONTH, daysOfCurrentMonth - 1);
        // if day 30 already falls in the next month, the month has 29 days (move back 1 day)
        int tempMonth = HijriCalendarDate.ummalQuraCalendar(calendar, offset)[2];
        if (tempMonth != month) {
            daysOfCurrentMonth--;
            calendar.add(Calendar.DATE, -1);
        }
        mDateNumOfMonth = daysOfCurrentMonth;
        mLastDayOfMonth = new SimpleDate(calendar);
        // get last weekday and get blank day count
        int lastWeekday = HijriCalendarDate.ummalQuraCalendar(calendar, offset)[0];
        // A last weekday of 5 leaves 2 blank cells, numbered 1 and 2; a last weekday of 7 leaves
        // none.
        int blankDayCount = 7 - lastWeekday;

        // get day list
        mFirstDayIndex = days.size();
        for (int i = 1; i <= daysOfCurrentMonth; i++) {
            days.add(i);
        }
        mLastDayIndex = days.size() - 1;
        for (int i = 1; i <= blankDayCount; i++) {
            days.add(i);
        }

        boolean titleTextGot = false;
        // Selection defaults to day 1. If the showDate day is Hijri day 15 in this month and
        // mFirstDayIndex is 3, index 3 + 15 − 1 = 17 is selected instead.
        mSelectedDayIndex = mFirstDayIndex;
        if (mDefaultSelectedDate != null) {
            Calendar defaultCalendar = mDefaultSelectedDate.toCalendar();
            date = HijriCalendarDate.ummalQuraCalendar(defaultCalendar, offset);
            int defaultDate = date[1];
            int defaultMonth = date[2];
            int defaultYear = date[3];
            if (defaultMonth == mCurrentMonth && defaultYear == mCurrentYear) {
                mSelectedDayIndex = mFirstDayIndex + defaultDate - 1;
                setTitleText(defaultCalendar);
                titleTextGot = true;
            }
        }
        if (!titleTextGot) {
            setTitleText(mFirstDayOfMonth.toCalendar());
        }

        // The listener runs inside setup, before the caller stores the returned list.
        // getCurrentYear already reports the new year, but allDays still holds the previous month.
        if (mOnDateChangeListener != null) {
            mOnDateChangeListener.onDateChanged(year, month);
        }

        return days;
    }

    public void setOffset(int offset) {
        // Only stored; the grid already shown is not rebuilt until the next showDate, nextMonth or
        // preMonth.
        mOffset = offset;
    }

    public void setOnDateChangeListener(OnDateChangeListener l) {
        mOnDateChangeListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
        // view; the selection itself happens on UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (!mGridBoundary.contains((int) x, (int) y)) {
                handled = false;
            } else {
                x -= mGridBoundary.left;
                y -= mGridBoundary.top;
                // For example, with 145 x 87 px cells, a lift 300 px right of and 200 px below the
                // grid origin gives col 2, row 2, index 16.
                int col = (int) (x / mCellWidth);
                int row = (int) (y / mCellHeight);
                int index = row * 7 + col;
                // This is stored even for a fill cell. drawDate then shows no ring, and the title
                // keeps its old date because the range check below skips the update.
                mSelectedDayIndex = index;
                if (mSelectedDayIndex >= mFirstDayIndex && mSelectedDayIndex <= mLastDayIndex) {
                    Calendar calendar = mFirstDayOfMonth.toCalendar();
                    // mFirstDayIndex equals weekday − 1, so this adds the index minus
                    // mFirstDayIndex. Index 10 with weekday 4 is 7 days after day 1.
                    calendar.add(Calendar.DATE, mSelectedDayIndex - (mFirstDayOfMonth.weekday - 1));
                    setTitleText(calendar);
                    invalidate();
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Formats the Calendar's own fields as month/day/year with a 1-based month, so MONTH 2 and
     * DATE 5 print as "03/05/" followed by the year. A null Calendar leaves the title unchanged.
     */
    private void setTitleText(Calendar calendar) {
        if (calendar != null) {
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            mTitleText = String.format("%02d/%02d/%d", month, date, year);
        }
    }
}
