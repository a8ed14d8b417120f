/*
 * Binds a JSplitPane's divider location both ways to a mutable Integer value. Moving the divider
 * writes its new position into the value. A change in the value moves the divider, unless the
 * value is null or zero, which leaves the divider where it is. The divider is placed from the
 * value before the pane listener is added. Unbind removes the pane listener and the weak value
 * listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

public class SplitPaneConnector implements Connector
{
    static SplitPaneConnector connect(JSplitPane jSplitPane, MutableValue<Integer> location)
    {
        return new SplitPaneConnector(jSplitPane,location);
    }

    private final JSplitPane splitPane;
    private final MutableValue<Integer> location;

    private final PropertyChangeListener splitPaneListener = new SplitPaneChangeListener();
    private final LocationChangeListener locationChangeListener = new LocationChangeListener();

    private final WeakPropertyChangeListener weakLocationChangeListener;

    private SplitPaneConnector(JSplitPane splitPane, MutableValue<Integer> location)
    {
        this.splitPane = splitPane;
        this.location = location;

        updateDividerLocation();
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,splitPaneListener);
        weakLocationChangeListener = WeakPropertyChangeListener.add(location,locationChangeListener);
    }

    @Override
    public void unbind()
    {
        splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,splitPaneListener);
        weakLocationChangeListener.unregister();
    }

    private int getLocationValue()
    {
        Integer value = location.getValue();
        // Null maps to 0, which updateDividerLocation reads as no stored position.
        return (value != null) ? value : 0;

    }

    private void updateDividerLocation()
    {
        int value = getLocationValue();
        // Example: a stored 250 puts the divider at 250 pixels, while 0 or null keeps the pane's
        // own layout.
        if (value != 0)
        {
            splitPane.setDividerLocation(getLocationValue());
        }
    }

    private class SplitPaneChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Every divider move is stored, including moves caused by updateDividerLocation, so
            // the value holds the divider's latest position.
            location.setValue(splitPane.getDividerLocation());
        }
    }

    private class LocationChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateDividerLocation();
        }
    }
}
