// Stand-in for MPAndroidChart 2.x's YAxis: keeps whether the axis and its zero line are shown.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean mEnabled = true;
    private boolean mDrawZeroLine = false;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
