package com.meltetro.lairunfish.dao;

import android.content.Context;

import com.star.dao.DaoMaster;
import com.star.dao.DaoSession;

/**
 * Opens the local database once and hands out the shared greenDAO session.
 */
public class DaoManager {
    private static final String DB_NAME = "fish.db";

    private static DaoManager instance;

    private final Context context;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private DaoManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the manager bound to the application context; a new application (as in each
     * Robolectric test) gets a fresh manager.
     */
    public static synchronized DaoManager getInstance(Context context) {
        // Keyed on the application context, so the singleton never holds on to an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DaoManager(appContext);
        }
        return instance;
    }

    public synchronized DaoMaster.DevOpenHelper getHelper() {
        if (helper == null) {
            // Created lazily and kept for the life of this manager. greenDAO's DevOpenHelper drops
            // and recreates all tables when the schema version changes.
            helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        }
        return helper;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // The writable database is opened on first use, and the same session is returned
            // afterwards.
            daoSession = new DaoMaster(getHelper().getWritableDb()).newSession();
        }
        return daoSession;
    }
}
