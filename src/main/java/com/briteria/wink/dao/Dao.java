/*
 * Contract for a keyed record store: bulk load, lookup by key, and single or list saves and
 * deletes.
 */
package com.briteria.wink.dao;

import java.util.Collection;
import java.util.List;

public interface Dao<K, E> {

    void loadAll();

    void delete(E record);

    void saveAll(List<E> records);

    Collection<E>  getAll();

    void save(E b);

    void deleteAll(List<E> list);

    E get(K k);
}
