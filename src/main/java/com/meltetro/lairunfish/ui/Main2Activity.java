package com.meltetro.lairunfish.ui;

import android.os.Bundle;

import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.interfaces.DataListener;

/**
 * 主界面
 */
public class Main2Activity extends BaseActivity implements DataListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dataClick(int state, Bundle dataBundle) {
    }
}
