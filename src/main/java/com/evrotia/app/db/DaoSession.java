package com.evrotia.app.db;

import a.a.a.a.d;
import a.a.a.b.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session holding one DAO per entity of the schema.
 */
public class DaoSession extends c_2 {

    private final a_2 newsDaoConfig;
    private final NewsDao newsDao;

    private final a_2 slideShowDaoConfig;
    private final SlideShowDao slideShowDao;

    private final a_2 liveDaoConfig;
    private final LiveDao liveDao;

    private final a_2 weatherDaoConfig;
    private final WeatherDao weatherDao;

    private final a_2 lastUpdateDaoConfig;
    private final LastUpdateDao lastUpdateDao;

    private final a_2 readItemDaoConfig;
    private final ReadItemDao readItemDao;

    /**
     * Every DAO class looked up below must be a key in daoConfigMap. A missing key makes get
     * return null, and the chained call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).a();
        newsDaoConfig.a(type);

        slideShowDaoConfig = daoConfigMap.get(SlideShowDao.class).a();
        slideShowDaoConfig.a(type);

        liveDaoConfig = daoConfigMap.get(LiveDao.class).a();
        liveDaoConfig.a(type);

        weatherDaoConfig = daoConfigMap.get(WeatherDao.class).a();
        weatherDaoConfig.a(type);

        lastUpdateDaoConfig = daoConfigMap.get(LastUpdateDao.class).a();
        lastUpdateDaoConfig.a(type);

        readItemDaoConfig = daoConfigMap.get(ReadItemDao.class).a();
        readItemDaoConfig.a(type);

        // The DAOs are built only after every config has been given type. Each DAO receives its
        // config at construction.
        newsDao = new NewsDao(newsDaoConfig, this);
        slideShowDao = new SlideShowDao(slideShowDaoConfig, this);
        liveDao = new LiveDao(liveDaoConfig, this);
        weatherDao = new WeatherDao(weatherDaoConfig, this);
        lastUpdateDao = new LastUpdateDao(lastUpdateDaoConfig, this);
        readItemDao = new ReadItemDao(readItemDaoConfig, this);

        // Registers each DAO under its entity class, one entry per entity, so the base session can
        // find the DAO for an entity object.
        a(News.class, newsDao);
        a(SlideShow.class, slideShowDao);
        a(Live.class, liveDao);
        a(Weather.class, weatherDao);
        a(LastUpdate.class, lastUpdateDao);
        a(ReadItem.class, readItemDao);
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
