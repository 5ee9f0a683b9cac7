/*
 * Reads the installed version name for the app's own package name.
 */
package com.meltetro.lairunfish.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取当前版本信息
 */
public class CurrentVersion {

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package returns an empty string rather than null, so callers can
            // concatenate the result directly.
            e.printStackTrace();
            return "";
        }
    }
}
