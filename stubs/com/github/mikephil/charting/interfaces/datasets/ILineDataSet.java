// Stand-in for MPAndroidChart 2.x's ILineDataSet: what LineChart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getColor();

    float getLineWidth();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getYMin();

    float getYMax();
}
