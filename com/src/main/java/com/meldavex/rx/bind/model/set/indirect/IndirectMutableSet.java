/*
 * Presents the set that a Value currently holds as one mutable set. Every query and change goes to
 * whatever getSet() returns at the moment of the call, so once the holder switches sets, later
 * calls reach the new one. The superclass supplies getSet() and the read side. This class adds the
 * Set and MutableSet write methods by casting that result.
 */
package com.meldavex.rx.bind.model.set.indirect;

import com.meldavex.rx.bind.model.set.MutableSet;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Collection;

/**
 * Mutable set view over whichever set a holder currently contains: changes made here go to that set. A null
 * holder value reads as an empty set, which cannot be changed.
 */
public final class IndirectMutableSet<ElementType> extends IndirectObservableSet<ElementType> implements MutableSet<ElementType>
{
    /**
     * The holder's type bound admits only mutable sets, and that bound is what lets the cast in
     * getSet() succeed for every held set.
     */
    public static <ElementType, SetType extends MutableSet<ElementType>> MutableSet<ElementType> createFromListHolder(Value<SetType> setHolder, String debugName)
    {
        return new IndirectMutableSet<>(setHolder, debugName);
    }

    private <SetType extends MutableSet<ElementType>> IndirectMutableSet(Value<SetType> setHolder, String debugName)
    {
        super(setHolder, debugName);
    }

    /**
     * The holder only ever holds mutable sets, and the empty stand-in is one too.
     */
    @Override
    protected MutableSet<ElementType> getSet()
    {
        return (MutableSet<ElementType>) super.getSet();
    }

    @Override
    public Object[] toArray()
    {
        return getSet().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return getSet().toArray(a);
    }

    @Override
    public boolean add(ElementType element)
    {
        // Nothing is cached: each call looks up the set again, so an add made right after the
        // holder changes goes to the new set.
        return getSet().add(element);
    }

    @Override
    public boolean remove(Object o)
    {
        return getSet().remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        return getSet().containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends ElementType> collection)
    {
        return getSet().addAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        return getSet().retainAll(collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        return getSet().removeAll(collection);
    }

    @Override
    public void clear()
    {
        // Clears the current set itself; the holder still refers to the same set afterwards.
        getSet().clear();
    }

    @Override
    public void set(Collection<? extends ElementType> elements)
    {
        // The replacement happens inside the current set, which fires its own removed and added
        // events. The holder is not changed.
        getSet().set(elements);
    }
}
