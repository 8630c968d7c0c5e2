/*
 * Holds one greenDAO session with DAOs for Category and SavedPost. The constructor clones each
 * DAO's config from the shared map, sets up its identity scope with the given type, builds the DAO
 * against this session and registers it under its entity class. clear empties both identity
 * scopes, so cached entity instances are dropped while the database is left untouched.
 */
package com.melromex.android.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig savedPostDaoConfig;

    private final CategoryDao categoryDao;
    private final SavedPostDao savedPostDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the shared config; the map
        // must hold an entry for CategoryDao.
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        // Same steps for SavedPostDao, whose entry must also be present in the map.
        savedPostDaoConfig = daoConfigMap.get(SavedPostDao.class).clone();
        savedPostDaoConfig.initIdentityScope(type);

        categoryDao = new CategoryDao(categoryDaoConfig, this);
        savedPostDao = new SavedPostDao(savedPostDaoConfig, this);

        registerDao(Category.class, categoryDao);
        registerDao(SavedPost.class, savedPostDao);
    }

    /**
     * After this call, loads build fresh instances instead of returning previously cached ones.
     */
    public void clear() {
        categoryDaoConfig.clearIdentityScope();
        savedPostDaoConfig.clearIdentityScope();
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public SavedPostDao getSavedPostDao() {
        return savedPostDao;
    }
}
