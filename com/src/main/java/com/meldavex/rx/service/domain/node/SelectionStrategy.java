package com.meldavex.rx.service.domain.node;

/**
 * Implementations return an index into the caller's array, so callers index their own array.
 */
public interface SelectionStrategy<T> {
	/**
	 * Given an array of <T> elements, returns the index the "best" in the array
	 * @param elems of entries to choose from
     * @return the best index or -1 if none is found (empty array)
	 */
	int getBest(T elems[]);

}
