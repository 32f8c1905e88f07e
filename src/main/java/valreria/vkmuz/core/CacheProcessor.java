/*
 * One eagerly created instance that simply asks a Cacheble to cache itself.
 */
package valreria.vkmuz.core;

public class CacheProcessor {

	private final static CacheProcessor instance = new CacheProcessor();

	private CacheProcessor() {
	}

	public static CacheProcessor getInstance() {
		return instance;
	}

	public void cache(Cacheble cacheble) {
		cacheble.cache();
	}

}
