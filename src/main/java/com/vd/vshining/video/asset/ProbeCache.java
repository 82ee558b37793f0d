/*
 * Caches probe results by normalised URL in a 100-entry LRU cache. get returns null for a key that
 * was never probed, while a probe that found nothing is stored as the shared EMPTY marker.
 */
package com.vd.vshining.video.asset;

import android.text.TextUtils;
import android.util.LruCache;

import com.briteria.wink.util.ObjectUtils;

public class ProbeCache {
	final LruCache<String, ProbeResult> cache = new LruCache<String, ProbeResult>(100);

	public ProbeResult get(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return cache.get(key);
	}

	public void put(String normalURL, String originURL, ProbeResult data) {
		if (TextUtils.isEmpty(normalURL))
			return;
		if (!ProbeResult.isNone(data)) {
			// Mutates the caller's result: its title becomes the origin URL and its watch link
			// becomes the cache key.
			if (!ObjectUtils.equals(originURL, data.meta.title))
				data.meta.title = originURL;
			data.meta.watchLink = normalURL;
			cache.put(normalURL, data);
		} else {
			cache.put(normalURL, ProbeResult.EMPTY);
		}
	}

	public void remove(String key) {
		if (TextUtils.isEmpty(key))
			return;
		cache.remove(key);
	}
}
