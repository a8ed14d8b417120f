/*
 * Mirrors a list of observable beans with one listener object per element. Each listener
 * subscribes weakly to the configured property paths and forwards every change to the abstract
 * elementChanged, tagged with the element's position. Callers must invoke the element and list
 * methods in step with their own list edits, so stored indexes keep matching list positions. Each
 * edit renumbers only the shifted range, and listeners that are dropped are released to end their
 * subscriptions.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one listener per list element on the given bean properties and reports
 * property changes together with the element's current index.
 */
public abstract class BeanListenerList<Type extends ObservableBean> {

    /**
     * Kept in the same order as the observed list: the listener at position i must hold index i.
     */
    private final MutableList<BeanListener> beanListeners =
            new MutableIdentityArrayList<>("BeanListenerList.beanListeners");
    private final PropertyPath[] beanProperties;

    protected BeanListenerList(PropertyPath... beanProperties) {
        this.beanProperties = beanProperties;
    }

    public void elementAdded(int index, Type element) {
        BeanListener listener = new BeanListener(index, element);
        beanListeners.add(index, listener);
        // Inserting shifts later elements up; adding at 1 in a list of three renumbers the old
        // entries 1 and 2 to 2 and 3.
        for(int i=index+1; i<beanListeners.size(); i++) {
            beanListeners.get(i).setIndex(i);
        }
    }

    public void elementReplaced(int index, Type elementAdded) {
        BeanListener newListener = new BeanListener(index, elementAdded);

        // The position is unchanged, so nothing is renumbered; the outgoing listener is released
        // after the swap.
        BeanListener oldListener = beanListeners.set(index, newListener);
        oldListener.release();
    }

    public void listReplaced(List<Type> elementsAdded) {
        // Release before clearing so the old beans stop calling back into this object.
        for (BeanListener listener : this.beanListeners) {
            listener.release();
        }
        this.beanListeners.clear();
        for(int i=0; i<elementsAdded.size(); i++) {
            BeanListener listener = new BeanListener(i, elementsAdded.get(i));
            beanListeners.add(listener);
        }
    }

    public void elementMoved(int oldIndex, int newIndex) {
        beanListeners.move(oldIndex, newIndex);
        // Only positions between the two ends shift; moving 1 to 4 renumbers 1 through 4 and
        // leaves 0 and 5 onward alone.
        if(oldIndex < newIndex) {
            for(int i=oldIndex; i<=newIndex; i++) {
                beanListeners.get(i).setIndex(i);
            }
        } else {
            for(int i=newIndex; i<=oldIndex; i++) {
                beanListeners.get(i).setIndex(i);
            }
        }
    }

    public void elementRemoved(int index) {
        BeanListener listener = beanListeners.remove(index);
        listener.release();
        // Removal shifts later elements down by one, so each gets its new position.
        for(int i=index; i<beanListeners.size(); i++) {
            beanListeners.get(i).setIndex(i);
        }
    }

    /**
     * Receives a change of a watched property together with the element's position when the event
     * arrives.
     */
    protected abstract void elementChanged(int index, PropertyChangeEvent evt);

    private class BeanListener implements PropertyChangeListener {
        private int index;
        private final List<WeakPropertyChangeListener> listeners;

        private BeanListener(int index, Type element) {
            this.index = index;
            // One weak registration per property path, kept so release can unregister them all.
            listeners = new ArrayList<>(beanProperties.length);
            Bean<Type> bean = BeanHolder.create(element);
            for(PropertyPath path : beanProperties) {
                WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
                        bean.getProperty(path.getPropertyType(), path.getProperties()), this);
                listeners.add(listener);
            }
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void release() {
            for(WeakPropertyChangeListener listener : listeners) {
                listener.unregister();
            }
            // Clearing keeps a second release from unregistering the same registrations again.
            listeners.clear();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The index is read when the event fires, so renumbering through setIndex is
            // reflected.
            BeanListenerList.this.elementChanged(index, evt);
        }
    }
}
