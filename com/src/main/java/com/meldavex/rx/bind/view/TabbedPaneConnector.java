/*
 * Keeps a tabbed pane's selected tab name and a mutable value in step in both directions. The
 * constructor copies the value into the pane, then listens to the pane for selection changes and
 * to the value for property changes, and each listener pushes the current state to the other side.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.guiutils.components.TabbedPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabbedPaneConnector implements Connector {

    /**
     * Binds at once; keep the returned connector so that unbind can be called later.
     */
    static Connector bind(TabbedPane panel, MutableValue<?> value) {
        return new TabbedPaneConnector(panel, value);
    }

    private final TabbedPane tabbedPane;
    private final MutableValue<?> value;
    /**
     * Kept in a field so this connector holds a strong reference to the listener it hands to
     * WeakPropertyChangeListener.
     */
    private final PropertyChangeListener valueListener = new ValueListener();
    private final ChangeListener changeListener = new MyChangeListener();

    private final WeakPropertyChangeListener weakValueListener;

    private TabbedPaneConnector(TabbedPane tabbedPane, MutableValue<?> value) {
        this.tabbedPane = tabbedPane;
        this.value = value;
        // The first sync runs before the listeners are attached, so it is not echoed back into the
        // value.
        tabbedPane.setSelectedName(value.getValue());
        tabbedPane.addChangeListener(changeListener);
        // Both this value listener and the pane's change listener are removed by unbind.
        weakValueListener = WeakPropertyChangeListener.add(value, valueListener);
    }

    @Override
    public void unbind() {
        weakValueListener.unregister();
        tabbedPane.removeChangeListener(changeListener);
    }

    private class ValueListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Rereads the value rather than using the event's new value, so the pane always shows
            // what the value holds now.
            tabbedPane.setSelectedName(value.getValue());
        }
    }

    private class MyChangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            ((MutableValue<Object>) value).setValue(tabbedPane.getSelectedName());
        }
    }
}
