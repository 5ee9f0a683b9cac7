// Stand-in for FlycoDialog's OnBtnClickL: a click on one of a NormalDialog's buttons.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
