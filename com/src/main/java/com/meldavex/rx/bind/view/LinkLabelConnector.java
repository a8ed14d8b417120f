/*
 * Shows a TextLabel's string on a LinkLabel. The text is set once at construction and again on
 * each change the value reports. The TextLabel is both the bound component and the value. Unbind
 * calls the base unbind first and then unregisters the weak value listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.LinkLabel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class LinkLabelConnector extends ComponentConnector<LinkLabel,Component<?>>
{
    static LinkLabelConnector connect(LinkLabel jcomponent, TextLabel component)
    {
        return new LinkLabelConnector(jcomponent,component,component);
    }

    private final Value<String> value;

    /**
     * Held in a field so a strong reference to the weakly registered listener lives as long as the
     * connector.
     */
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();

    private final WeakPropertyChangeListener weakValueChangeListener;

    protected LinkLabelConnector(LinkLabel jcomponent, Component<?> component, Value<String> value)
    {
        super(jcomponent,component);
        this.value = value;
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
            // Re-reads the value instead of using the event's new value, so the link text follows
            // getValue.
            jcomponent.setText(value.getValue());
        }
    }
}
