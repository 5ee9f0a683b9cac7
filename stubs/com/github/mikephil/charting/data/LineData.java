// Stand-in for MPAndroidChart 2.x's LineData: x-axis labels plus the line data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private List<String> mXVals;
    private List<ILineDataSet> mDataSets;
    private float mValueTextSize = 10f;
    private boolean mDrawValues = true;

    public LineData() {
        this(null, null);
    }

    public LineData(List<String> xVals, List<? extends ILineDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = new ArrayList<ILineDataSet>();
        if (dataSets != null) {
            mDataSets.addAll(dataSets);
        }
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** Largest entry value over all data sets; 0 when there are no entries. */
    public float getYMax() {
        boolean found = false;
        float max = 0f;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            max = found ? Math.max(max, set.getYMax()) : set.getYMax();
            found = true;
        }
        return max;
    }

    /** Smallest entry value over all data sets; 0 when there are no entries. */
    public float getYMin() {
        boolean found = false;
        float min = 0f;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            min = found ? Math.min(min, set.getYMin()) : set.getYMin();
            found = true;
        }
        return min;
    }
}
