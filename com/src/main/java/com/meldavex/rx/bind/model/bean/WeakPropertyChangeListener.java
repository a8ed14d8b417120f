/*
 * Holds a listener weakly and attaches itself strongly to an observable bean, either for one
 * property or for all of them. Events are forwarded while the wrapped listener is alive. Once it
 * has been collected, the next event or the shared cleanup timer detaches the wrapper. The bean
 * references only the wrapper, so the caller must keep its own reference to the listener to keep
 * it receiving events.
 */
package com.meldavex.rx.bind.model.bean;

import com.meldavex.rx.bind.model.WeakListener;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * A weak reference PropertyChangeListener
 */
public class WeakPropertyChangeListener extends WeakListener<PropertyChangeListener> implements PropertyChangeListener {


    public static WeakPropertyChangeListener add(ObservableBean observable, PropertyChangeListener listener) {
        // A null property attaches the wrapper to all properties.
        return new WeakPropertyChangeListener(observable, null, listener);
    }


    public static WeakPropertyChangeListener add(Value<?> value, PropertyChangeListener listener) {
        // Listens only to the "value" property of the Value.
        return new WeakPropertyChangeListener(value, "value", listener);
    }


    public static WeakPropertyChangeListener add(ObservableBean observable, @Nullable String property, PropertyChangeListener listener) {
        return new WeakPropertyChangeListener(observable, property, listener);
    }

    public WeakPropertyChangeListener(ObservableBean observable, String property, PropertyChangeListener listener)
    {
        super(listener);
        this.property = property;
        this.observable = observable;
        // Registration comes last because registerImpl reads observable and property, which are
        // set just above; the wrapper is already attached when the constructor returns.
        register();
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The referent is read once into a local so that it cannot be cleared between the check
        // and the call.
        PropertyChangeListener listener = get();
        if (listener != null) {
            listener.propertyChange(evt);
        } else {
            // Detaches right away instead of waiting for the timer to find the cleared reference.
            unregister();
        }
    }


    @Override
    protected void registerImpl() {
        // Both implementations make the same choice on property, so removal always targets the
        // list that the add used.
        if (property != null) {
            observable.addPropertyChangeListener(property, this);
        } else {
            observable.addPropertyChangeListener(this);
        }
    }

    @Override
    protected void unregisterImpl() {
        if (property != null) {
            observable.removePropertyChangeListener(property, this);
        } else {
            observable.removePropertyChangeListener(this);
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(PropertyChangeListener.class.getSimpleName());
        buffer.append(" on ");
        buffer.append(observable);
        if (property != null) {
            buffer.append('.');
            buffer.append(property);
        }
        return buffer.toString();
    }

    private final ObservableBean observable;
    private final String property;
}
