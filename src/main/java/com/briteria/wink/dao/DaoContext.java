/*
 * Maps each model class to a DAO factory and caches the DAO that factory makes. getDao returns the
 * same instance until the class is registered again. Both methods are synchronized over the two
 * maps, and getDao returns null for a class with no factory.
 */
package com.briteria.wink.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the DAO factories by model class; each DAO is made once, on first use.
 */
public class DaoContext {

    private final Context context;
    private final Map<Class, DaoFactoryInterface> factories = new HashMap<>();
    private final Map<Class, Dao> daos = new HashMap<>();

    public DaoContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized <K, E> void register(Class<E> modelClass, DaoFactoryInterface<K, E> factory) {
        factories.put(modelClass, factory);
        // Drops any cached DAO so that the next getDao builds one from the new factory.
        daos.remove(modelClass);
    }

    @SuppressWarnings("unchecked")
    public synchronized <K, E> Dao<K, E> getDao(Class<K> keyClass, Class<E> modelClass) {
        Dao<K, E> dao = daos.get(modelClass);
        if (dao == null) {
            DaoFactoryInterface<K, E> factory = factories.get(modelClass);
            if (factory == null) {
                return null;
            }
            dao = factory.createDao(context, this);
            daos.put(modelClass, dao);
        }
        return dao;
    }
}
