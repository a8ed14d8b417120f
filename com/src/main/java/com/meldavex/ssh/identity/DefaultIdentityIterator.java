package com.meldavex.ssh.identity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates its own list in array order and returns null elements unchanged. nextIndex advances
 * without synchronization.
 */
public class DefaultIdentityIterator implements IdentityIterator {
	
	/** List of identities. */
	private List identities;
	
	/** The next index to be returned by this iterator. */
	private int nextIndex;

	
	/** Creates an empty DefaultIdentityIterator. */
	public DefaultIdentityIterator() {
		this.identities = new ArrayList();
		this.nextIndex = 0;
	}

	/** Creates a new DefaultIdentityIterator with the specified Identity. */ 
	public DefaultIdentityIterator(Identity identity) {
		this.identities = new ArrayList();
		identities.add(identity);
		this.nextIndex = 0;
	}
	
	/** Creates a new DefaultIdentityIterator with the specified identities. */
	public DefaultIdentityIterator(Identity[] identities) {
		this.identities = new ArrayList();
		// The array is copied into a new list, so later changes to the array do not affect
		// iteration. A null array throws NullPointerException.
		this.identities.addAll(Arrays.asList(identities));
		this.nextIndex = 0;
	}

	/** Returns true if the iterator has more elements. */
	public boolean hasNext() {
		return nextIndex < identities.size();
	}

	/**
	 * Returns the next element in the iteration.
	 * 
	 * @throws java.util.NoSuchElementException if the iteration has no more elements.
	 */
	public Identity next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// The post-increment returns the current element and then advances, so each element is
		// returned once.
		return (Identity)identities.get(nextIndex++);
	}

}
