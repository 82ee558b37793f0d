/*
 * Wraps another Dao with an in-memory map keyed through a KeyExtractor, so reads come from memory
 * while writes go to the wrapped store first. A write that throws SQLiteException is handed to the
 * shared DatabaseHelper and retried once; a second failure is only logged, and the map is updated
 * either way. Call loadAll before reading, since get and getAll never consult the wrapped Dao.
 */
package com.briteria.wink.dao;

import android.database.sqlite.SQLiteException;

import com.briteria.wink.util.FormatUtils;
import app.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCachedDao<K, E> implements Dao<K, E> {

    private final Dao<K, E> dao;

    private final KeyExtractor<K, E> keyExtractor;

    private final Map<K, E> cache;

    public MemoryCachedDao(Dao<K, E> dao, KeyExtractor<K, E> keyExtractor) {
        cache = new HashMap<K, E>();
        this.dao = dao;
        this.keyExtractor = keyExtractor;
    }

    @Override
    public void loadAll() {
        // Loads the backing store first so its getAll has records to copy; records with equal keys
        // leave only the last one in the map.
        dao.loadAll();
        Collection<E> records = dao.getAll();
        if (!FormatUtils.isEmpty(records)) {
            for (E record : records) {
                K key = keyExtractor.extractKey(record);
                cache.put(key, record);
            }
        }
    }

    @Override
    public void delete(E record) {
        try {
            dao.delete(record);
        } catch (SQLiteException sqlEx) {
            DatabaseHelper.getInstance().handleException(sqlEx);
            try {
                dao.delete(record);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        cache.remove(keyExtractor.extractKey(record));
    }

    @Override
    public void saveAll(List<E> list) {
        try {
            dao.saveAll(list);
        } catch (SQLiteException sqlEx) {
            DatabaseHelper.getInstance().handleException(sqlEx);
            try {
                dao.saveAll(list);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // The emptiness check comes after the store call, so the wrapped Dao still receives the
        // list as given.
        if (FormatUtils.isEmpty(list))
            return;
        for (E e : list) {
            K key = keyExtractor.extractKey(e);
            cache.put(key, e);
        }
    }

    @Override
    public Collection<E> getAll() {
        // Returns the map's live values view, not a copy; later saves and deletes show through it.
        return cache.values();
    }

    @Override
    public void save(E record) {
        try {
            dao.save(record);
        } catch (SQLiteException sqlEx) {
            DatabaseHelper.getInstance().handleException(sqlEx);
            try {
                dao.save(record);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        K key = keyExtractor.extractKey(record);
        cache.put(key, record);
    }

    @Override
    public void deleteAll(List<E> list) {
        try {
            dao.deleteAll(list);
        } catch (SQLiteException sqlEx) {
            DatabaseHelper.getInstance().handleException(sqlEx);
            try {
                dao.deleteAll(list);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (FormatUtils.isEmpty(list))
            return;
        for (E e : list) {
            K key = keyExtractor.extractKey(e);
            cache.remove(key);
        }
    }

    @Override
    public E get(K key) {
        return cache.get(key);
    }

    /**
     * Empties only the memory map; the wrapped store keeps its records until loadAll refills the
     * map.
     */
    public void clear() {
        cache.clear();
    }

}
