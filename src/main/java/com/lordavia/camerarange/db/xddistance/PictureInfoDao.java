/*
 * Maps PictureInfo to the PICTURE_INFO table through greenDAO, with the columns _id, PATH,
 * DISTANCE, TIME and SORT_KEY in that order. The Property ordinals, the statement bind indexes and
 * the cursor offsets all follow this one order; changing one without the others shifts values
 * between columns. AbstractDao calls bindValues for inserts and updates, and readKey and
 * readEntity when loading.
 */
package com.lordavia.camerarange.db.xddistance;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PICTURE_INFO".
 */
public class PictureInfoDao extends AbstractDao<PictureInfo, Long> {

    public static final String TABLENAME = "PICTURE_INFO";

    /**
     * Properties of entity PictureInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Distance = new Property(2, String.class, "distance", false, "DISTANCE");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property SortKey = new Property(4, String.class, "sortKey", false, "SORT_KEY");
    }

    public PictureInfoDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never hand out an id again, even one whose row was deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PATH\" TEXT," +
                "\"DISTANCE\" TEXT," +
                "\"TIME\" TEXT," +
                "\"SORT_KEY\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureInfo entity) {
        // A null field below skips its bind, so clearing first keeps a reused statement from
        // carrying the previous entity's value; cleared parameters bind as SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns the next id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] values = {entity.getPath(), entity.getDistance(), entity.getTime(), entity.getSortKey()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // SQL parameters count from 1 and slot 1 is _id, so values[0] (path) binds to 2
                // and values[3] (sortKey) binds to 5.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of _id, and the other columns follow at offset+1 to offset+4;
        // a NULL _id gives null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PictureInfo readEntity(Cursor cursor, int offset) {
        return new PictureInfo(readKey(cursor, offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getString(offset + 3), cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, PictureInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setPath(cursor.getString(offset + 1));
        entity.setDistance(cursor.getString(offset + 2));
        entity.setTime(cursor.getString(offset + 3));
        entity.setSortKey(cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PictureInfo entity, long rowId) {
        // The SQLite rowid becomes the id; with an INTEGER PRIMARY KEY column the rowid and _id
        // are the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PictureInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PictureInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
