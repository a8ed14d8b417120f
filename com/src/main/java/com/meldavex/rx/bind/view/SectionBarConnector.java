/*
 * Keeps a SectionBar's visibility in step with a Boolean value. It sets the visibility at
 * construction and again on each change, and null counts as hidden. Unbind only unregisters the
 * weak listener, so the bar keeps whatever visibility it last had.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.SectionBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SectionBarConnector implements Connector
{
    static SectionBarConnector connect(SectionBar sectionBar, Value<Boolean> visible)
    {
        return new SectionBarConnector(sectionBar,visible);
    }

    private final SectionBar sectionBar;
    private final Value<Boolean> visible;

    private final EnabledChangeListener visibleChangeListener = new EnabledChangeListener();

    private final WeakPropertyChangeListener weakVisibleChangeListener;

    private SectionBarConnector(SectionBar sectionBar,Value<Boolean> visible)
    {
        this.sectionBar = sectionBar;
        this.visible = visible;
        sectionBar.setVisible(Boolean.TRUE.equals(visible.getValue()));
        weakVisibleChangeListener = WeakPropertyChangeListener.add(visible,visibleChangeListener);
    }

    @Override
    public void unbind()
    {
        weakVisibleChangeListener.unregister();
    }

    private class EnabledChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Boolean.TRUE.equals treats both false and null as hidden, so a null value does not
            // fail on unboxing.
            boolean value = Boolean.TRUE.equals(visible.getValue());
            sectionBar.setVisible(value);
        }
    }
}
