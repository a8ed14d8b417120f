/*
 * Presents whichever observable set a value holder currently contains as one stable observable
 * set, so listeners need not re-register when the held set is swapped. Queries go through getSet,
 * which uses the empty set while the holder is null. A holder listener moves the weak set listener
 * from the old set to the new one and fires events for the elements that differ. The set listener
 * forwards the current set's own add and remove events unchanged.
 */
package com.meldavex.rx.bind.model.set.indirect;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.set.AbstractObservableSet;
import com.meldavex.rx.bind.model.set.EmptySet;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

public class IndirectObservableSet<ElementType> extends AbstractObservableSet<ElementType>
{
    /**
     * Wraps a fixed set in a new holder, so the result follows that set's changes but never sees a
     * swap.
     */
    public static <ElementType> ObservableSet<ElementType> create(ObservableSet<ElementType> set, String debugName)
    {
        return new IndirectObservableSet<>(ValueHolder.create(set), debugName);
    }

    public static <ElementType, SetType extends ObservableSet<ElementType>> ObservableSet<ElementType> create(Value<SetType> setHolder, String debugName)
    {
        return new IndirectObservableSet<>(setHolder, debugName);
    }

    private final Value<? extends ObservableSet<ElementType>> setHolder;
    private final PropertyChangeListener setHolderListener = new SetHolderListener();
    private final SetListener<ElementType> setListener = new MySetListener();

    /**
     * Weak listener on the currently held set; it is null while the holder holds null and is
     * replaced each time the holder switches sets.
     */
    private WeakSetListener<ElementType> weakSetListener;

    public <SetType extends ObservableSet<ElementType>> IndirectObservableSet(Value<SetType> setHolder, String debugName)
    {
        super(debugName);

        this.setHolder = setHolder;
        // This object keeps the holder listener in a final field, so it stays reachable for as
        // long as this object is.
        WeakPropertyChangeListener.add(setHolder, setHolderListener);

        ObservableSet<ElementType> set = setHolder.getValue();
        if (set != null)
        {
            weakSetListener = WeakSetListener.add(getSet(), setListener);
        }
    }

    protected ObservableSet<ElementType> getSet()
    {
        ObservableSet<ElementType> value = setHolder.getValue();
        // Mapping null to the empty set lets size, contains and iterator skip null checks; an
        // empty holder reports size 0.
        return value != null ? value : EmptySet.getInstance();
    }

    @Override
    public int size()
    {
        return getSet().size();
    }

    @Override
    public boolean contains(Object key)
    {
        return getSet().contains(key);
    }

    @Override
    public Iterator<ElementType> iterator()
    {
        return getSet().iterator();
    }

    /**
     * Diffs the two sets instead of clearing and refilling: for old {a, b} and new {b, c} it fires
     * removed(a), then added(c), and b fires nothing.
     */
    private void fireReplaced(ObservableSet<ElementType> newList, ObservableSet<ElementType> oldList)
    {
        for (ElementType element : oldList)
            if (!newList.contains(element))
                fireRemoved(element);

        for (ElementType element : newList)
            if (!oldList.contains(element))
                fireAdded(element);
    }

    private final class SetHolderListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            ObservableSet<ElementType> oldSet = (ObservableSet<ElementType>) evt.getOldValue();
            ObservableSet<ElementType> newSet = (ObservableSet<ElementType>) evt.getNewValue();

            if (oldSet != newSet)
            {
                if (oldSet != null)
                {
                    weakSetListener.unregister();
                    weakSetListener = null;
                }
                else
                    oldSet = EmptySet.getInstance();

                if (newSet != null)
                    weakSetListener = WeakSetListener.add(newSet, setListener);
                else
                    newSet = EmptySet.getInstance();

                fireReplaced(newSet, oldSet);
            }
        }
    }

    private final class MySetListener implements SetListener<ElementType>
    {
        @Override
        public void added(ElementType value)
        {
            fireAdded(value);
        }

        @Override
        public void removed(ElementType value)
        {
            fireRemoved(value);
        }
    }
}
