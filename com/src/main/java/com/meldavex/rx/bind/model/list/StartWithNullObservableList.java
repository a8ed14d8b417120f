/*
 * Shows a backing list of model references with one extra reference put in front at index 0, so
 * size and indexes are shifted by one. Iteration yields that reference first and then defers to
 * the backing list's own iterator.
 */
package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;

import java.util.Iterator;

/**
* A list adapter that adds null as the first element in the list (index 0) - returns ModelReference here by analogy with corresponding Value based
* StartWithNullValue.
*/
public class StartWithNullObservableList<ElementType extends AbstractIdentifiableModel> extends AbstractObservableList<ModelReference<ElementType>> {

	private final ObservableList<ModelReference<ElementType>> backingList;
	/**
	 * Made once in the constructor, so every get(0) and every iterator return this same instance.
	 */
	private final ModelReference<ElementType> nullReference;

	public StartWithNullObservableList(ObservableList<ModelReference<ElementType>> backingList) {
		this.backingList = backingList;
		this.nullReference = new NamedReference<>();
	}

	@Override
	public int size() {
		// An empty backing list still gives size 1.
		return 1 + backingList.size();
	}

	@Override
	public ModelReference<ElementType> get(int i) {
		// Any other index maps one lower in the backing list, so get(3) returns
		// backingList.get(2).
		return i == 0 ? nullReference : backingList.get(i - 1);
	}

	@Override
	public Iterator<ModelReference<ElementType>> iterator() {
		return new StartWithNullListIterator<>(backingList.iterator(), nullReference);
	}

	private static class StartWithNullListIterator<ElementType extends AbstractIdentifiableModel> implements Iterator<ModelReference<ElementType>> {
		private final ModelReference<ElementType> iteratorNull;
		private final Iterator<ModelReference<ElementType>> backingIterator;
		/**
		 * Set until the first next() call, which returns the extra reference before any backing
		 * element.
		 */
		private boolean firstTime;

		StartWithNullListIterator(Iterator<ModelReference<ElementType>> backingIterator, ModelReference<ElementType> iteratorNull) {
			this.backingIterator = backingIterator;
			this.iteratorNull = iteratorNull;
			firstTime = true;
		}

		@Override
		public boolean hasNext() {
			// Even over an empty backing list this is true once.
			return firstTime || backingIterator.hasNext();
		}

		@Override
		public ModelReference<ElementType> next() {
			if (firstTime) {
				firstTime = false;
				return iteratorNull;
			}

			return backingIterator.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
