/*
 * Keeps one CacheValue per integer key and builds it with CacheValueFactory from the given command
 * the first time that key is requested. get hands off to getOrLoadCache, and remove drops a key so
 * the next get builds a fresh value.
 */
package cache;

import j.CacheValue;
import cachedata.CacheValueFactory;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {

    private final ConcurrentHashMap<Integer, CacheValue> caches = new ConcurrentHashMap<Integer, CacheValue>();

    public CacheManager(config.Config config) {

    }

    private final CacheValue getOrLoadCache(int key, protocol.Command dataType) {
        CacheValue preValue = caches.get(key);
        if (preValue == null) {
            try {
                CacheValue curValue = CacheValueFactory.create(dataType);
                synchronized (caches) {
                    caches.put(key, curValue);
                }
                return curValue;
            } catch (Exception e) {
                // Reached only when create throws. preValue is null here, so the caller gets null
                // and nothing is stored for the key.
                return preValue;
            }
        }
        return preValue;
    }

    public final CacheValue get(int key, protocol.Command dataType) {
        return this.getOrLoadCache(key, dataType);
    }

    public final void remove(int key) {
        caches.remove(key);
    }
}
