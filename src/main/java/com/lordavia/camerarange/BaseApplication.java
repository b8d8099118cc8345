/*
 * Publishes the running application as a static singleton and, at startup, opens the writable
 * SQLite database "xddistance.db" at version 1, around which it builds one PictureInfoDao and one
 * DbManager. getInstance returns null until this onCreate has run.
 */
package com.lordavia.camerarange;

import android.app.Application;

import com.lordavia.camerarange.db.DbManager;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.internal.DaoConfig;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    private PictureInfoDao pictureInfoDao;
    private DbManager dbManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Database db = new DatabaseOpenHelper(this, "xddistance.db", 1) {
            @Override
            public void onCreate(Database db) {
                // Runs only when the database file is first created, when the table cannot exist
                // yet, so no IF NOT EXISTS guard is asked for.
                PictureInfoDao.createTable(db, false);
            }
        }.getWritableDb();
        pictureInfoDao = new PictureInfoDao(new DaoConfig(db, PictureInfoDao.class));
        dbManager = new DbManager(pictureInfoDao);
    }

    public PictureInfoDao getPictureInfoDao() {
        return pictureInfoDao;
    }

    public DbManager getDbManager() {
        return dbManager;
    }
}
