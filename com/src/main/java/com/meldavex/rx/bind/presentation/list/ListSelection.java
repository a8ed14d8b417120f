package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.MutableValue;

/**
 * A selection is itself a mutable value of the element type, alongside index-based access through
 * getSelectedIndex.
 */
public interface ListSelection<ElementType> extends MutableValue<ElementType> {

	/**
	 * Get the observable list model containing the elements that the {@code selectedIndex}
	 * of this {@code ListSelection} is based on.
	 * 
	 * @return the observable list
	 */
	ObservableList<ElementType> getList();

	/**
	 * Get the mutable value that contains the index of the currently selected element
	 * in the underlying model.
	 * 
	 * @return the mutable value that contains the index of the currently selected element
	 */
	MutableValue<Integer> getSelectedIndex();
	
	MutableValue<ElementType> getSelectedElement();
	
	boolean hasSelection();
	
	ElementType getSelection();
	
	void clearSelection();
}
