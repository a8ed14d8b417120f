package com.meldavex.ssh.identity;

import com.meldavex.ssh.exception.LocalDisconnectException;

import java.util.NoSuchElementException;

/**
 * An iterator over Identity objects.
 */
public interface IdentityIterator {

	/** Returns true if the iterator has more elements. */
	public boolean hasNext()
	throws LocalDisconnectException;
	
	/**
	 * Returns the next element in the iteration.
	 * 
	 * @throws java.util.NoSuchElementException if the iteration has no more elements.
	 */
	public Identity next()
	throws LocalDisconnectException, NoSuchElementException;
}
