package com.meldavex.rx.xmanager.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.ComponentConnector;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class XKeySymFieldConnector4 extends ComponentConnector<XKeySymField4, EditableComponent<?>>  {

    /**
     * The component is both the bound component and the value the field mirrors.
     */
    static XKeySymFieldConnector4 connect(XKeySymField4 xKeySymField, EditableComponent<XKeySym> xKeyValue) {
        return new XKeySymFieldConnector4(xKeySymField, xKeyValue, xKeyValue);
    }

    private final MutableValue<XKeySym> value;
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();
    private final WeakPropertyChangeListener weakValueChangeListener;

    private final KeysymPropertyChangeListener keysymPropertyChangeListener = new KeysymPropertyChangeListener();

    // Flag to determine if we are in the middle of processing a value/property change
    private boolean changing;

    protected XKeySymFieldConnector4(XKeySymField4 jcomponent, EditableComponent<?> component, MutableValue<XKeySym> value) {
        super(jcomponent, component);
        this.value = value;

        // Make sure the jcomponent matches the value right now.
        jcomponent.setValue(value.getValue());

        // The value listener is kept in a field so unbind can remove it again.
        weakValueChangeListener = WeakPropertyChangeListener.add(value, valueChangeListener);
        jcomponent.addPropertyChangeListener("value", keysymPropertyChangeListener);
    }

    @Override
    public void unbind() {
        // Both listeners are removed here; after unbind the field and the value no longer follow
        // each other.
        super.unbind();
        weakValueChangeListener.unregister();
        jcomponent.removePropertyChangeListener("value", keysymPropertyChangeListener);
    }

    /**
     * Listen for changes on the keysym field. If it changes, update {@link #value} if necessary to match.
     */
    private class KeysymPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Writing value fires ValueChangeListener, which sees changing set and does nothing,
            // so updates never bounce back and forth. The flag is reset in finally so an exception
            // from setValue does not turn syncing off for good.
            if (!changing) {
                changing = true;
                try {
                    value.setValue(jcomponent.getValue());
                } finally {
                    changing = false;
                }
            }
        }
    }

    /**
     * Listen for changes on the {@link #value}. If it changes, update the jcomponent if necessary to match.
     */
    private class ValueChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Same guard as in KeysymPropertyChangeListener, in the other direction.
            if (!changing) {
                changing = true;
                try {
                    jcomponent.setValue(value.getValue());
                } finally {
                    changing = false;
                }
            }
        }

    }
}
