/*
 * Wraps PictureInfoDao for BaseApplication; an insert through it also writes the new id into the
 * passed entity, because PictureInfoDao.updateKeyAfterInsert sets it.
 */
package com.lordavia.camerarange.db;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfoDao;

public class DbManager {
    private final PictureInfoDao pictureInfoDao;

    public DbManager(PictureInfoDao pictureInfoDao) {
        this.pictureInfoDao = pictureInfoDao;
    }

    /** Returns the new row id. */
    public long insertPictureInfo(PictureInfo pictureInfo) {
        return pictureInfoDao.insert(pictureInfo);
    }
}
