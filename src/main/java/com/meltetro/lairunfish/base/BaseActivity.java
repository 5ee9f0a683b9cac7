/*
 * Base screen that each subclass joins in onCreate and leaves in onDestroy, giving finishAll a
 * process-wide list of live screens. It also offers shortcuts to start another screen, with
 * optional extras or for a result. spDao is set from SharePreferenceUtilDaoFactory in onCreate, so
 * subclasses can use it once super.onCreate has returned.
 */
package com.meltetro.lairunfish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，提供跳转方法
 */
public class BaseActivity extends Activity {

    /**
     * Shared by all screens, so each access locks on the list itself.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    protected SharePreferenceUtilDaoFactory spDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(this);
        }
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activities) {
            activities.remove(this);
        }
    }

    /**
     * 关闭所有界面
     */
    public void finishAll() {
        // Copies the list under the lock and finishes screens from the copy, so onDestroy removing
        // entries cannot disturb the loop and no finish call runs while the lock is held.
        List<Activity> list;
        synchronized (activities) {
            list = new ArrayList<Activity>(activities);
        }
        for (Activity activity : list) {
            activity.finish();
        }
    }

    public void jumpToNextActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void jumpToNextActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void jumpToNextForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
