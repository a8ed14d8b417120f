package com.meldavex.rx.bind.model.list.indirect;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements a mutable list that delegates to the list value of a
 * {@link com.meldavex.rx.bind.presentation.value.Value}. This is mostly useful if you want to expose the same list
 * externally and internally, but internally you additionally want to swap out the list. You can do this by having
 * the list nested in a {@link com.meldavex.rx.bind.presentation.value.ValueHolder}.
 *
 * @param <ElementType>
 *     The type of element in the list
 */
public abstract class AbstractIndirectMutableList<ElementType> extends AbstractIndirectOrderableList<ElementType>
    implements MutableList<ElementType> {

    /**
     * The bound makes the held list a MutableList, which is what lets getList() cast without
     * failing.
     */
    public <ListType extends MutableList<ElementType>> AbstractIndirectMutableList(
        Value<ListType> listHolder) {

        super(listHolder);
    }

    /** {@inheritDoc} */
    @Override
    protected MutableList<ElementType> getList() {
        // The held list is a MutableList by the constructor bound, and a null holder value yields
        // EmptyList, which also implements MutableList, so this cast holds in both cases.
        return (MutableList<ElementType>) super.getList();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        return getList().isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public boolean contains(Object value) {
        return getList().contains(value);
    }

    /** {@inheritDoc} */
    @Override
    public Object[] toArray() {
        return getList().toArray();
    }

    /** {@inheritDoc} */
    @Override
    public <T> T[] toArray(T[] a) {
        return getList().toArray(a);
    }

    /** {@inheritDoc} */
    @Override
    public boolean add(ElementType element) {
        // Mutations go to whichever list the holder holds at call time; when it holds null they
        // reach EmptyList, where AbstractList throws UnsupportedOperationException.
        return getList().add(element);
    }

    /** {@inheritDoc} */
    @Override
    public boolean remove(Object o) {
        return getList().remove(o);
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsAll(Collection<?> collection) {
        return getList().containsAll(collection);
    }

    /** {@inheritDoc} */
    @Override
    public boolean addAll(Collection<? extends ElementType> collection) {
        return getList().addAll(collection);
    }

    /** {@inheritDoc} */
    @Override
    public boolean addAll(int index, Collection<? extends ElementType> collection) {
        return getList().addAll(index, collection);
    }

    /** {@inheritDoc} */
    @Override
    public boolean removeAll(Collection<?> collection) {
        return getList().removeAll(collection);
    }

    /** {@inheritDoc} */
    @Override
    public boolean retainAll(Collection<?> collection) {
        return getList().retainAll(collection);
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        getList().clear();
    }

    /** {@inheritDoc} */
    @Override
    public ElementType set(int index, ElementType element) {
        return getList().set(index, element);
    }

    /** {@inheritDoc} */
    @Override
    public void add(int index, ElementType element) {
        getList().add(index, element);
    }

    /** {@inheritDoc} */
    @Override
    public ElementType remove(int index) {
        return getList().remove(index);
    }

    /** {@inheritDoc} */
    @Override
    public int lastIndexOf(Object o) {
        return getList().lastIndexOf(o);
    }

    /** {@inheritDoc} */
    @Override
    public ListIterator<ElementType> listIterator() {
        // The iterator belongs to the list held now; if the holder is later swapped it keeps
        // walking the old list.
        return getList().listIterator();
    }

    /** {@inheritDoc} */
    @Override
    public ListIterator<ElementType> listIterator(int index) {
        return getList().listIterator(index);
    }

    /** {@inheritDoc} */
    @Override
    public List<ElementType> subList(int fromIndex, int toIndex) {
        // The view is taken on the list held at call time and is not redirected by a later swap.
        return getList().subList(fromIndex, toIndex);
    }

    /** {@inheritDoc} */
    @Override
    public void set(List<ElementType> elements) {
        // Replaces the held list's contents, not the holder's value; events come back through that
        // list's own listener.
        getList().set(elements);
    }

    /** {@inheritDoc} */
    @Override
    public void set(ObservableList<ElementType> elements) {
        getList().set(elements);
    }
}
