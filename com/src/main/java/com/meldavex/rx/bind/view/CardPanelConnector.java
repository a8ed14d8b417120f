/*
 * Keeps a CardPanel showing the card named by a Value. The constructor shows the current value at
 * once. A listener registered through WeakPropertyChangeListener then re-reads the value on every
 * property change and shows that card, until unbind removes the registration.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.CardPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Represents a binding between a {@link com.meldavex.rx.guiutils.components.CardPanel} and a
 * {@link com.meldavex.rx.bind.presentation.value.Value} naming the card to show.
 */
class CardPanelConnector implements Connector {
    private final CardPanel panel;
    private final Value<?> value;

    static Connector bind(CardPanel panel, Value<?> value) {
        return new CardPanelConnector(panel, value);
    }

    private CardPanelConnector(CardPanel panel, Value<?> value) {
        this.panel = panel;
        this.value = value;

        panel.showCard(value.getValue());

        // valueListener is already set here because field initializers run before the constructor
        // body, wherever the field is declared.
        weakValueListener = WeakPropertyChangeListener.add(value, valueListener);
    }

    private final PropertyChangeListener valueListener = new ValueListener();
    private class ValueListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-reads the Value instead of using the event's new value.
            panel.showCard(value.getValue());
        }
    }


    @Override
    public void unbind() {
        weakValueListener.unregister();
    }

    private final WeakPropertyChangeListener weakValueListener;
}
