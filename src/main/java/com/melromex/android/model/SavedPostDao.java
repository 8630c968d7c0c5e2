/*
 * Maps SavedPost objects to the saved_posts table through greenDAO's AbstractDao. The four columns
 * _id, slug, content and timestamp keep one fixed position everywhere: in the table definition,
 * the 1-based parameters of both bindValues overloads, the 0-based cursor offsets in the read
 * methods and the ordinals in Properties. The superclass calls these hooks when inserting,
 * updating and loading, and calls updateKeyAfterInsert so a new entity learns its row id. Adding
 * or moving a column means changing every one of these places together.
 */
package com.melromex.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SavedPostDao extends AbstractDao<SavedPost, Long> {

    public static final String TABLENAME = "saved_posts";

    public SavedPostDao(DaoConfig config) {
        super(config);
    }

    public SavedPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists true, an existing table is left alone instead of causing
     * an error. _id is INTEGER PRIMARY KEY, so SQLite fills it with the row id when no value is
     * bound.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"saved_posts\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localId
                "\"slug\" TEXT," + // 1: slug
                "\"content\" TEXT," + // 2: content
                "\"timestamp\" INTEGER NOT NULL );"); // 3: timestamp
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"saved_posts\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SavedPost entity) {
        // Statements may be reused across entities, so old bindings are cleared first. A null
        // field then stays unbound and is stored as NULL, and an unbound _id lets SQLite assign
        // the key.
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(2, slug);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getTimestamp());
    }

    /**
     * Binds the same values as the overload above, but for a raw SQLiteStatement; the two must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SavedPost entity) {
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(2, slug);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key sits at offset and
        // the other columns follow it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SavedPost readEntity(Cursor cursor, int offset) {
        SavedPost entity = new SavedPost( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // slug
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SavedPost entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSlug(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(SavedPost entity, long rowId) {
        entity.setLocalId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SavedPost entity) {
        if (entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SavedPost entity) {
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column metadata: ordinal, Java type, property name, primary-key flag and column name. The
     * ordinals match the cursor and bind positions used above.
     */
    public static class Properties {
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Slug = new Property(1, String.class, "slug", false, "slug");
        public final static Property Content = new Property(2, String.class, "content", false,
                "content");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false,
                "timestamp");
    }

}
