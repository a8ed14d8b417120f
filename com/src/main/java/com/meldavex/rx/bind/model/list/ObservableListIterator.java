package com.meldavex.rx.bind.model.list;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A simple iterator that traverses a list - using get(). Allows removal from the list during iteration.
 */
class ObservableListIterator<Type> implements Iterator<Type> {
	private final ObservableList<Type> list;
	private int index;					// incremented after next() called. Initially 0.

	ObservableListIterator(ObservableList<Type> list) {
		this.list = list;
	}

	@Override
	public boolean hasNext() {
		// Size is read on every call, so elements removed from the list during iteration shorten
		// the walk instead of breaking it.
		return index < list.size();
	}

	@Override
	public Type next() {
		try {
			// index advances even when get() throws, and the exception becomes
			// NoSuchElementException as Iterator requires.
			return list.get(index++);
		}
		catch (IndexOutOfBoundsException ignore) {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
