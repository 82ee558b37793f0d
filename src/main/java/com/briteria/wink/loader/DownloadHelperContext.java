/*
 * Registry that maps a pair of model class and resource class to a ResourceLoaderFactory and
 * lazily builds, then caches, one DownloadHelper per pair. getLoader looks in the helper cache
 * first, then asks findFactory, which tries an exact model class match and then any registered
 * supertype; a miss is cached as the nullLoader sentinel so it is not searched again.
 * registerFactory empties the helper cache, so cached helpers and cached misses are both rebuilt
 * after any change.
 */
package com.briteria.wink.loader;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadHelperContext {

    /**
     * Sentinel stored for pairs with no factory; getLoader never hands it out, so its methods must
     * not run.
     */
    private static final DownloadHelper nullLoader = new DownloadHelper() {
        @Override
        public File getFile(Object data, Object requestInfo) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public Object getInfo(Object data) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public UrlFetcher getFetcher(Object data) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public String toString() {
            return "NULL_RESOURCE_LOADER";
        }
    };
    /**
     * Nested maps keyed first by model class, then by resource class.
     */
    private final Map<Class, Map<Class, ResourceLoaderFactory>> factories =
            new HashMap<Class, Map<Class, ResourceLoaderFactory>>();
    private final Map<Class, Map<Class, DownloadHelper>> loaders =
            new HashMap<Class, Map<Class, DownloadHelper>>();
    private final Context context;

    public DownloadHelperContext(Context context) {
        // Only the application context is kept and passed to every factory.
        this.context = context.getApplicationContext();
    }

    private <T, Y> void putLoader(Class<T> modelClass, Class<Y> resourceClass, DownloadHelper<T, Y> loader) {
        Map<Class, DownloadHelper> loadersForModel = loaders.get(modelClass);
        if (loadersForModel == null) {
            loadersForModel = new HashMap<Class, DownloadHelper>();
            loaders.put(modelClass, loadersForModel);
        }
        loadersForModel.put(resourceClass, loader);
    }

    @SuppressWarnings("unchecked")
    private <T, Y> void registerNullLoader(Class<T> modelClass, Class<Y> resourceClass) {
        putLoader(modelClass, resourceClass, nullLoader);

    }

    private <T, Y> DownloadHelper<T, Y> cachedLoader(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class, DownloadHelper> loadersForModel = loaders.get(modelClass);
        // Returns null when the pair was never looked up; a cached miss returns nullLoader
        // instead.
        return loadersForModel != null ? (DownloadHelper<T, Y>) loadersForModel.get(resourceClass) : null;
    }

    private <T, Y> ResourceLoaderFactory<T, Y> findFactory(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class, ResourceLoaderFactory> loadersForModel = factories.get(modelClass);
        ResourceLoaderFactory<T, Y> result = null;
        if (loadersForModel != null) {
            result = loadersForModel.get(resourceClass);
        }
        if (result == null) {
            // Falls back to any registered supertype or interface of modelClass; with several
            // candidates the first in HashMap iteration order wins. E.g. a factory registered for
            // Object matches every model class.
            for (Class<?> registeredModelClass : factories.keySet()) {
                if (registeredModelClass.isAssignableFrom(modelClass)) {
                    loadersForModel = factories.get(registeredModelClass);
                    if (loadersForModel != null) {
                        result = loadersForModel.get(resourceClass);
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public synchronized <T, Y> DownloadHelper<T, Y> getLoader(Class<T> modelClass, Class<Y> resourceClass) {
        DownloadHelper<T, Y> result = cachedLoader(modelClass, resourceClass);
        //noinspection EqualsBetweenInconvertibleTypes
        if (result != null) {
            // nullLoader marks a known miss and is reported to the caller as null.
            return nullLoader.equals(result) ? null : result;
        }
        ResourceLoaderFactory<T, Y> factory = findFactory(modelClass, resourceClass);
        if (factory != null) {
            // The factory receives this registry, so a helper can look up other helpers.
            result = (DownloadHelper<T, Y>) factory.createLoader(context, this);
            putLoader(modelClass, resourceClass, result);
        } else {
            // result is still null here, which is what the caller gets.
            registerNullLoader(modelClass, resourceClass);
        }

        return result;
    }

    /**
     * Returns the replaced factory, or null if there was none or it is still registered elsewhere.
     */
    public synchronized <T, Y> ResourceLoaderFactory<T, Y> registerFactory(Class<T> modelClass, Class<Y> resourceClass, ResourceLoaderFactory<T, Y> factory) {
        // Cached helpers and misses may depend on the old set of factories, so all of them are
        // dropped.
        loaders.clear();
        Map<Class, ResourceLoaderFactory> loadersForModel = factories.get(modelClass);
        if (loadersForModel == null) {
            loadersForModel = new HashMap<Class, ResourceLoaderFactory>();
            factories.put(modelClass, loadersForModel);
        }
        ResourceLoaderFactory<T, Y> removed = loadersForModel.put(resourceClass, factory);
        if (removed != null) {
            boolean stillRegistered = false;
            // The same factory object may serve other pairs; then it is not reported as removed.
            for (Class<?> cls : factories.keySet()) {
                if (factories.get(cls).containsValue(removed)) {
                    stillRegistered = true;
                    break;
                }
            }
            if (stillRegistered) {
                removed = null;
            }
        }
        return removed;
    }

    /**
     * Exact match only, without findFactory's supertype fallback, and not synchronized like the
     * other public methods.
     */
    public <T, Y> boolean hasFactory(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class, ResourceLoaderFactory> loadersForModel = factories.get(modelClass);
        return loadersForModel != null && loadersForModel.containsKey(resourceClass);
    }

}
