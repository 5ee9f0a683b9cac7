// Stand-in for MPAndroidChart 2.x's LineChart: a View that draws LineData as plain polylines
// and reports the entry nearest a tap to an OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private LineData mData;
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisRight = new YAxis();
    private OnChartValueSelectedListener mListener;

    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private String mDescription = "";
    private float mDescriptionTextSize = 8f;

    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setDescriptionTextSize(float size) {
        mDescriptionTextSize = size;
    }

    /** Largest entry value of the chart's data; 0 without data. */
    public float getYMax() {
        return mData == null ? 0f : mData.getYMax();
    }

    /** Smallest entry value of the chart's data; 0 without data. */
    public float getYMin() {
        return mData == null ? 0f : mData.getYMin();
    }

    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    // x index steps between the first and last x value (at least 1)
    private int xSpan() {
        int count = mData == null ? 0 : mData.getXVals().size();
        return Math.max(count - 1, 1);
    }

    private float xPixel(int xIndex) {
        return getPaddingLeft() + xIndex * contentWidth() / xSpan();
    }

    private float yPixel(float val) {
        float min = getYMin();
        float range = getYMax() - min;
        if (range <= 0f) {
            range = 1f;
        }
        return getPaddingTop() + contentHeight() - (val - min) / range * contentHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) {
            List<ILineDataSet> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                ILineDataSet set = sets.get(i);
                mLinePaint.setColor(set.getColor());
                mLinePaint.setStrokeWidth(set.getLineWidth());
                for (int k = 1; k < set.getEntryCount(); k++) {
                    Entry a = set.getEntryForIndex(k - 1);
                    Entry b = set.getEntryForIndex(k);
                    canvas.drawLine(xPixel(a.getXIndex()), yPixel(a.getVal()),
                            xPixel(b.getXIndex()), yPixel(b.getVal()), mLinePaint);
                }
            }
        }
        if (mDescription.length() > 0) {
            float density = getResources().getDisplayMetrics().density;
            mTextPaint.setTextSize(mDescriptionTextSize * density);
            canvas.drawText(mDescription, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    private void selectNearest(float x, float y) {
        if (mListener == null) {
            return;
        }
        int xIndex = 0;
        if (contentWidth() > 0) {
            xIndex = Math.round((x - getPaddingLeft()) / contentWidth() * xSpan());
        }
        Entry best = null;
        int bestSet = -1;
        int bestDx = Integer.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        if (mData != null) {
            List<ILineDataSet> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                ILineDataSet set = sets.get(i);
                for (int k = 0; k < set.getEntryCount(); k++) {
                    Entry e = set.getEntryForIndex(k);
                    int dx = Math.abs(e.getXIndex() - xIndex);
                    float dy = Math.abs(yPixel(e.getVal()) - y);
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        best = e;
                        bestSet = i;
                        bestDx = dx;
                        bestDy = dy;
                    }
                }
            }
        }
        if (best == null) {
            mListener.onNothingSelected();
        } else {
            mListener.onValueSelected(best, bestSet, new Highlight(best.getXIndex(), bestSet));
        }
    }
}
