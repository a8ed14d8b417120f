/*
 * Keeps a live total of the clientCount property over an observable list of client connector
 * instances. The constructor sums the starting elements and puts a weak property listener on each
 * one. After that, the list listener adjusts the total and the listener list on each add, remove,
 * replace or move, and the property listener applies the difference whenever one element's count
 * changes. The clientCountListeners list is kept index-aligned with the watched list, which is
 * what lets removal and replacement by index find the right listener to unregister.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class ClientCount extends AbstractValue<Integer>
{
    private final ObservableList<ClientConnectorInstance> list;
    private final ListListener<ClientConnectorInstance> listListener = new MyListListener();
    private final PropertyChangeListener clientCountListener = new ClientCountListener();
    /**
     * Invariant: entry i is the listener registered on list element i; every list event handler
     * below must keep this alignment.
     */
    private final MutableList<WeakPropertyChangeListener> clientCountListeners =
        new MutableIdentityArrayList<WeakPropertyChangeListener>("ClientCount.clientCountListeners");
    private int value;

    public ClientCount(ObservableList<ClientConnectorInstance> list)
    {
        this.list = list;

        for (ClientConnectorInstance instance : list)
        {
            WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
                instance,
                ClientConnectorInstance.CLIENT_COUNT.getName(),
                clientCountListener
            );
            clientCountListeners.add(listener);

            value += instance.getClientCount();
        }

        // Registered after the initial sum and per-element listeners, so the list listener only
        // handles changes made after the starting state is counted.
        WeakListListener.add(list,listListener);
    }

    @Override
    public String toString()
    {
        return Expression.toString("clientCount",list);
    }

    @Override
    public Integer getValue()
    {
        return value;
    }

    private void setValue(int value)
    {
        // Fires a value change only when the total actually differs.
        if (!AbstractBean.equals(this.value,value))
        {
            int oldValue = this.value;
            this.value = value;
            fireValueChange(oldValue,this.value);
        }
    }

    private class MyListListener implements ListListener<ClientConnectorInstance>
    {
        @Override
        public void added(int index,ClientConnectorInstance elementAdded)
        {
            WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
                elementAdded,
                ClientConnectorInstance.CLIENT_COUNT.getName(),
                clientCountListener
            );
            // Inserted at the same index as the new element to keep the listener list aligned with
            // the watched list.
            clientCountListeners.add(index,listener);

            int newValue = getValue() + elementAdded.getClientCount();
            setValue(newValue);
        }

        @Override
        public void replaced(int index,ClientConnectorInstance elementAdded,ClientConnectorInstance elementRemoved)
        {
            WeakPropertyChangeListener newListener = WeakPropertyChangeListener.add(
                elementAdded,
                ClientConnectorInstance.CLIENT_COUNT.getName(),
                clientCountListener
            );
            // The new listener goes into the slot, and the listener it displaces is unregistered,
            // so the removed element no longer drives the total.
            WeakPropertyChangeListener oldListener = clientCountListeners.set(index,newListener);
            oldListener.unregister();

            // Applies both sides of the swap; for example, a total of 10 where an element with 3
            // clients is replaced by one with 5 gives 10 + 5 - 3 = 12.
            int newValue = getValue() + elementAdded.getClientCount() - elementRemoved.getClientCount();
            setValue(newValue);
        }

        @Override
        public void replaced(List<ClientConnectorInstance> elementsAdded,List<ClientConnectorInstance> elementsRemoved)
        {
            // A bulk replacement is not tracked element by element: every listener is dropped and
            // both the listeners and the total are rebuilt from the list's current contents, not
            // from elementsAdded.
            for (WeakPropertyChangeListener listener : clientCountListeners)
            {
                listener.unregister();
            }
            clientCountListeners.clear();

            int newValue = 0;
            for (ClientConnectorInstance instance : list)
            {
                WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
                    instance,
                    ClientConnectorInstance.CLIENT_COUNT.getName(),
                    clientCountListener
                );
                clientCountListeners.add(listener);
                newValue += instance.getClientCount();
            }

            setValue(newValue);
        }

        @Override
        public void moved(int oldIndex,int newIndex)
        {
            // A move changes no counts, so only the listener order is updated to match.
            clientCountListeners.move(oldIndex,newIndex);
        }

        @Override
        public void removed(int index,ClientConnectorInstance elementRemoved)
        {
            WeakPropertyChangeListener listener = clientCountListeners.remove(index);
            listener.unregister();

            int newValue = getValue() - elementRemoved.getClientCount();
            setValue(newValue);
        }
    }

    private class ClientCountListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The event carries both counts, so the total moves by their difference; for example,
            // a total of 20 with one element going from 4 to 7 becomes 20 - 4 + 7 = 23.
            int oldClientCount = (Integer)evt.getOldValue();
            int newClientCount = (Integer)evt.getNewValue();
            int newValue = getValue() - oldClientCount + newClientCount;
            setValue(newValue);
        }
    }
}
