/*
 * Holds a list value together with separate mutable values for the selected element and the
 * selected index. The getters and setters delegate straight to those values, which are stored
 * independently of each other and of the list. setSelectedIndex and getSelectedIndexValue give
 * callers access to the same index value.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * List components have a single observable list as well as a bean for the selected element
 * and an integer index.
 *
 */
public abstract class AbstractListComponent<ElementType> extends Component<ObservableList<ElementType>> {
    protected final MutableValue<ElementType> selectedElement;
    protected final MutableValue<Integer> selectedIndex;

    protected AbstractListComponent(Value<ObservableList<ElementType>> list, MutableValue<ElementType> selectedElement, MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
        super(list, enabled);

        this.selectedIndex = selectedIndex;
        this.selectedElement = selectedElement;
    }

    public ElementType getSelectedElement() {
        return selectedElement.getValue();
    }

    public void setSelectedElement(ElementType element) {
        selectedElement.setValue(element);
    }

    public int getSelectedIndex() {
        // The Integer is unboxed, so a null selected index throws NullPointerException.
        return selectedIndex.getValue();
    }

    public void setSelectedIndex(int index) {
        selectedIndex.setValue(index);
    }

    public MutableValue<Integer> getSelectedIndexValue() {
        return selectedIndex;
    }
}
