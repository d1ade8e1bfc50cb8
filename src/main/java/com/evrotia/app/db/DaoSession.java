/*
 * Holds one DAO for each of the six entities, all bound to one database and one identity-scope
 * type. The constructor clones each shared DaoConfig from the master's map before giving it an
 * identity scope, so every session gets its own cache and leaves the master's configs untouched.
 * It then builds each DAO over its clone and registers it by entity class, so the base session's
 * generic methods can find the DAO for an entity. Getters expose the news, live and last-update
 * DAOs.
 */
package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session holding one DAO per entity of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig newsDaoConfig;
    private final NewsDao newsDao;

    private final DaoConfig slideShowDaoConfig;
    private final SlideShowDao slideShowDao;

    private final DaoConfig liveDaoConfig;
    private final LiveDao liveDao;

    private final DaoConfig weatherDaoConfig;
    private final WeatherDao weatherDao;

    private final DaoConfig lastUpdateDaoConfig;
    private final LastUpdateDao lastUpdateDao;

    private final DaoConfig readItemDaoConfig;
    private final ReadItemDao readItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a class the master never registered, and clone would then throw
        // NullPointerException; each class used here is registered in DaoMaster's constructor.
        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        // With IdentityScopeType.None no cache is made; with Session the cache lives as long as
        // this session.
        newsDaoConfig.initIdentityScope(type);

        slideShowDaoConfig = daoConfigMap.get(SlideShowDao.class).clone();
        slideShowDaoConfig.initIdentityScope(type);

        liveDaoConfig = daoConfigMap.get(LiveDao.class).clone();
        liveDaoConfig.initIdentityScope(type);

        weatherDaoConfig = daoConfigMap.get(WeatherDao.class).clone();
        weatherDaoConfig.initIdentityScope(type);

        lastUpdateDaoConfig = daoConfigMap.get(LastUpdateDao.class).clone();
        lastUpdateDaoConfig.initIdentityScope(type);

        readItemDaoConfig = daoConfigMap.get(ReadItemDao.class).clone();
        readItemDaoConfig.initIdentityScope(type);

        newsDao = new NewsDao(newsDaoConfig, this);
        slideShowDao = new SlideShowDao(slideShowDaoConfig, this);
        liveDao = new LiveDao(liveDaoConfig, this);
        weatherDao = new WeatherDao(weatherDaoConfig, this);
        lastUpdateDao = new LastUpdateDao(lastUpdateDaoConfig, this);
        readItemDao = new ReadItemDao(readItemDaoConfig, this);

        // Maps the entity class to its DAO so base-session calls such as insert(Object) can pick
        // the DAO from the entity's runtime class.
        registerDao(News.class, newsDao);
        registerDao(SlideShow.class, slideShowDao);
        registerDao(Live.class, liveDao);
        registerDao(Weather.class, weatherDao);
        registerDao(LastUpdate.class, lastUpdateDao);
        registerDao(ReadItem.class, readItemDao);
    }
    
    public NewsDao getNewsDao() {
        return newsDao;
    }

    public LiveDao getLiveDao() {
        return liveDao;
    }

    public LastUpdateDao getLastUpdateDao() {
        return lastUpdateDao;
    }

}
