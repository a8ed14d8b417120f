/*
 * Adapts a mutable Color value to a Swing ColorSelectionModel. The initial selection is read from
 * the value, and chooser selections are written only to the value. The model's own selection, and
 * its change notice to the chooser, change only when the value reports a change to a weakly held
 * listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

/**
 * A ColorSelectionModel whose selected color follows a Color value, and writes the chooser's selection to it.
 */
class ColorSelectionModelAdapter extends DefaultColorSelectionModel
{
    static ColorSelectionModel create(MutableValue<Color> value)
    {
        return new ColorSelectionModelAdapter(value);
    }

    private final MutableValue<Color> value;
    /**
     * Held in a field so the listener stays reachable for as long as this model is.
     */
    private final PropertyChangeListener valueListener = new ValueListener();

    private ColorSelectionModelAdapter(MutableValue<Color> value)
    {
        super(value.getValue());
        this.value = value;
        WeakPropertyChangeListener.add(value, valueListener);
    }

    @Override
    public void setSelectedColor(Color color)
    {
        // The model's state is not touched here, so if the value fires no event, the chooser keeps
        // showing the old selection.
        value.setValue(color);
    }

    private class ValueListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The qualified super call bypasses the override above, so an event from the value
            // does not loop back into it.
            ColorSelectionModelAdapter.super.setSelectedColor((Color) evt.getNewValue());
        }
    }
}
