/*
 * Turns one radio button's selected state into a Boolean value taken from a shared mutable value:
 * true when the shared value equals matchValue. Each change to the shared value runs updateMatch,
 * which fires a change only when the match flips. Selecting the button writes matchValue into the
 * shared value, and that change updates every RadioValue watching it.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a single radio button's value in a radio button group
 */
public class RadioValue<Type> extends AbstractValue<Boolean> implements MutableValue<Boolean>
{
    public static <Type> RadioValue<Type> create(MutableValue<Type> currentValue, Type matchValue)
    {
        return new RadioValue<Type>(currentValue,matchValue);
    }

    private final MutableValue<Type> currentValue;
    private final Type matchValue;
    /**
     * Starts false, so the constructor's updateMatch fires a false-to-true change if the shared
     * value already matches.
     */
    private boolean match;

    private final PropertyChangeListener currentValueChangeListener = new ValueChangeListener();

    private RadioValue(MutableValue<Type> currentValue, Type matchValue)
    {
        this.currentValue = currentValue;
        this.matchValue = matchValue;
        updateMatch();
        WeakPropertyChangeListener.add(currentValue,currentValueChangeListener);
    }

    @Override
    public Boolean getValue()
    {
        return match;
    }

    @Override
    public void setValue(@Nullable Boolean value)
    {
        // Only true acts. False or null is ignored, so a button is cleared only when another
        // writer sets a different shared value.
        if (Boolean.TRUE.equals(value))
        {
            currentValue.setValue(matchValue);
        }
    }

    private void updateMatch()
    {
        // matchValue is the receiver of equals, so it must be non-null; a null shared value just
        // yields false.
        setMatch(matchValue.equals(currentValue.getValue()));
    }

    private void setMatch(boolean match)
    {
        if (this.match != match)
        {
            boolean temp = this.match;
            this.match = match;
            fireValueChange(temp,this.match);
        }
    }

    private class ValueChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateMatch();
        }

    }
}
