/*
 * greenDAO data-access object mapping Category to the CATEGORY table. createTable and dropTable
 * manage the schema. bindValues writes an entity into a statement, readKey and the readEntity
 * methods turn cursor rows back into entities, and updateKeyAfterInsert copies the new rowid into
 * localId. Column positions 0–7 are shared by the SQL, the 1-based bind indexes (position n binds
 * at n+1), the cursor offsets and Properties, so all four must change together.
 */
package com.melromex.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CategoryDao extends AbstractDao<Category, Long> {
    /**
     * Must match the quoted table name used in the CREATE and DROP SQL.
     */
    public static final String TABLENAME = "CATEGORY";

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Session-aware constructor, used by DaoSession.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this on an existing table does nothing instead of raising an
        // SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localId
                "\"REMOTE_ID\" INTEGER NOT NULL ," + // 1: remoteId
                "\"COUNT\" INTEGER NOT NULL ," + // 2: count
                "\"LINK\" TEXT," + // 3: link
                "\"NAME\" TEXT," + // 4: name
                "\"SLUG\" TEXT," + // 5: slug
                "\"TAXONOMY\" TEXT," + // 6: taxonomy
                "\"PARENT\" INTEGER NOT NULL );"); // 7: parent
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table does nothing instead of raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first means a null field stays unbound and is written as SQL NULL, not as a
        // value left over from an earlier entity.
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        // A null localId leaves _id unbound, so on insert SQLite assigns the next rowid through
        // INTEGER PRIMARY KEY.
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        // Primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getRemoteId());
        stmt.bindLong(3, entity.getCount());

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(4, link);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(6, slug);
        }

        String taxonomy = entity.getTaxonomy();
        if (taxonomy != null) {
            stmt.bindString(7, taxonomy);
        }
        stmt.bindLong(8, entity.getParent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        stmt.bindLong(2, entity.getRemoteId());
        stmt.bindLong(3, entity.getCount());

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(4, link);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(6, slug);
        }

        String taxonomy = entity.getTaxonomy();
        if (taxonomy != null) {
            stmt.bindString(7, taxonomy);
        }
        stmt.bindLong(8, entity.getParent());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin, and _id sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Only the nullable columns are null-checked; NOT NULL columns are read directly as long.
        Category entity = new Category( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
                cursor.getLong(offset + 1), // remoteId
                cursor.getLong(offset + 2), // count
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // slug
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // taxonomy
                cursor.getLong(offset + 7) // parent
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructor
        // path.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.getLong(offset + 1));
        entity.setCount(cursor.getLong(offset + 2));
        entity.setLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSlug(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTaxonomy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParent(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Writes the SQLite rowid back, so the entity now has a key and can be updated or deleted
        // by it.
        entity.setLocalId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // True once localId is set, either by the caller or by updateKeyAfterInsert.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh existing Category rows.
        return true;
    }

    /**
     * Query-building metadata for each column: ordinal, Java type, field name, primary-key flag
     * and column name. The ordinals equal the cursor positions used above.
     */
    public static class Properties {
        /**
         * Only LocalId is flagged as the primary key, and it maps to _id.
         */
        public static final Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public static final Property RemoteId = new Property(1, long.class, "remoteId", false, "REMOTE_ID");
        public static final Property Count = new Property(2, long.class, "count", false, "COUNT");
        public static final Property Link = new Property(3, String.class, "link", false, "LINK");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Slug = new Property(5, String.class, "slug", false, "SLUG");
        public static final Property Taxonomy = new Property(6, String.class, "taxonomy", false, "TAXONOMY");
        public static final Property Parent = new Property(7, long.class, "parent", false, "PARENT");
    }
}
