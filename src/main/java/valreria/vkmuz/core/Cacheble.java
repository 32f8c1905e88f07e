/*
 * Something that stores itself through its own cache method.
 */
package valreria.vkmuz.core;

public interface Cacheble {
	void cache();
}
