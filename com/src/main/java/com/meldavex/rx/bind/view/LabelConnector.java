/*
 * Shows a bound string value as a Swing JLabel's text and keeps it current. Each connect overload
 * picks the Value<String> for one kind of component. Text components serve as their own value,
 * while boolean, date and numeric components go through the YesNo, DateConverter or NumericString
 * converters. The constructor copies the current string into the label once, and a listener then
 * re-reads it on each change. Unbind runs the base unbinding first and then unregisters that
 * listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.BooleanLabel;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.DateLabel;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.converter.DateConverter;
import com.meldavex.rx.bind.presentation.value.converter.NumericString;
import com.meldavex.rx.bind.presentation.value.converter.YesNo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/*package*/ class LabelConnector extends ComponentConnector<JLabel,Component<?>>
{
    static LabelConnector connect(JLabel jcomponent, TextLabel component)
    {
        // TextLabel is passed twice: it is the component given to the base connector and also the
        // string value that is shown.
        return new LabelConnector(jcomponent,component,component);
    }

    static LabelConnector connect(JLabel jcomponent, TextField component)
    {
        return new LabelConnector(jcomponent,component,component);
    }

    static LabelConnector connect(JLabel jcomponent, BooleanLabel component)
    {
        Value<String> value = new YesNo(component);
        return new LabelConnector(jcomponent,component,value);
    }

    static LabelConnector connect(JLabel jcomponent, DateLabel component)
    {
        Value<String> value = DateConverter.create(component);
        return new LabelConnector(jcomponent,component,value);
    }

    static <Type extends Number> LabelConnector connect(JLabel jcomponent, NumericLabel<Type> component)
    {
        NumericString<Type> value = NumericString.create(component);
        return new LabelConnector(jcomponent,component,value);
    }

    static LabelConnector connect(JLabel jcomponent, NumericField component)
    {
        // A NumericField is wrapped as an Integer-typed NumericString, unlike the generic overload
        // that keeps the label's own Number type.
        NumericString<Integer> value = NumericString.create(component);
        return new LabelConnector(jcomponent,component,value);
    }

    private final Value<String> value;

    /**
     * Kept in a field so the connector holds a strong reference to the listener it registers
     * through WeakPropertyChangeListener.
     */
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();

    private final WeakPropertyChangeListener weakValueChangeListener;

    protected LabelConnector(JLabel jcomponent, Component<?> component, Value<String> value)
    {
        super(jcomponent,component);
        this.value = value;
        // Set before the listener is registered, so the label shows the value even if it never
        // changes.
        this.jcomponent.setText(value.getValue());
        this.weakValueChangeListener = WeakPropertyChangeListener.add(value,valueChangeListener);
    }


    @Override
    public void unbind()
    {
        super.unbind();
        this.weakValueChangeListener.unregister();
    }

    private class ValueChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The event payload is ignored and the value is read again, so the label matches
            // getValue at the time of the change.
            jcomponent.setText(value.getValue());
        }
    }
}
