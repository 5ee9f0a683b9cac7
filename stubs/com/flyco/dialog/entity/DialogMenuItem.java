// Stand-in for FlycoDialog's DialogMenuItem: one row of a NormalListDialog (text and icon).
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String operName, int resId) {
        mOperName = operName;
        mResId = resId;
    }
}
