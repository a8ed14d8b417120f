/*
 * Adapts an Integer value to a Swing BoundedRangeModel. Construction sets the range and extent,
 * subscribes weakly to the value and copies its current number in, and each change event copies it
 * again. When a view calls setValue, the number is written to a mutable value, and the model moves
 * only when that value reports the change back. With an immutable value, the model keeps the
 * view's setting itself.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

/**
 * A BoundedRangeModel whose value follows an Integer value; a null value reads as the minimum. Where the value
 * is mutable, the view's changes are written to it.
 */
class BoundedRangeModelAdapter extends DefaultBoundedRangeModel
{
    static BoundedRangeModel create(int min, int max, int extent, Value<Integer> value)
    {
        return new BoundedRangeModelAdapter(min, max, extent, value);
    }

    private final Value<Integer> value;
    /**
     * Held in a field so the listener stays reachable for as long as this model is.
     */
    private final PropertyChangeListener valueListener = new ValueListener();

    private BoundedRangeModelAdapter(int min, int max, int extent, Value<Integer> value)
    {
        // DefaultBoundedRangeModel takes (value, extent, min, max). The value starts at min until
        // update() reads the real one.
        super(min, extent, min, max);
        this.value = value;
        WeakPropertyChangeListener.add(value, valueListener);
        update();
    }

    private void update()
    {
        Integer current = value.getValue();
        // Calls super.setValue, so an update coming from the value is never written back to it.
        // The model clamps the number into range: with min 0, max 100 and extent 10, a value of 95
        // becomes 90.
        super.setValue(current != null ? current : getMinimum());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValue(int n)
    {
        // Nothing is stored in the model here; the write reaches the model only through the
        // value's change event and update().
        if (value instanceof MutableValue)
            ((MutableValue<Integer>) value).setValue(n);
        else
            super.setValue(n);
    }

    private class ValueListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            update();
        }
    }
}
