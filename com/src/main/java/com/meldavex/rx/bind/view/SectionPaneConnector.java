/*
 * Binds a SectionPane to a list of section bars and to a Boolean that switches exclusive
 * expansion. The list is mirrored into the pane through JComponentMirroredList. The flag is
 * applied at construction and again on each change. Unbind undoes the mirroring and unregisters
 * the weak flag listener.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.guiutils.components.SectionPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SectionPaneConnector implements Connector
{
    static SectionPaneConnector connect(SectionPane jcomponent, ObservableList<SectionBar> sectionList, Value<Boolean> exclusive)
    {
        return new SectionPaneConnector(jcomponent,sectionList,exclusive);
    }

    private final SectionPane sectionPane;
    private final ObservableList<SectionBar> sectionList;
    private final Value<Boolean> exclusive;
    private final ExclusiveChangeListener exclusiveChangeListener = new ExclusiveChangeListener();

    private final WeakPropertyChangeListener weakExclusiveChangeListener;

    private SectionPaneConnector(SectionPane sectionPane, ObservableList<SectionBar> sectionList, Value<Boolean> exclusive)
    {
        this.sectionPane = sectionPane;
        this.sectionList = sectionList;
        this.exclusive = exclusive;
        // The initial value is unboxed here, so it must be non-null when the connector is built;
        // later changes treat null as false.
        setExclusive(exclusive.getValue());
        // Runs after the expansion mode is set, so the pane is already in the bound mode when the
        // list is mirrored into it.
        JComponentMirroredList.bind(sectionPane,sectionList);
        weakExclusiveChangeListener = WeakPropertyChangeListener.add(exclusive,exclusiveChangeListener);
    }

    @Override
    public void unbind()
    {
        JComponentMirroredList.unbind(sectionPane);
        weakExclusiveChangeListener.unregister();
    }

    private void setExclusive(boolean exclusive)
    {
        sectionPane.setExclusiveExpansion(exclusive);
    }

    private class ExclusiveChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean value = Boolean.TRUE.equals(exclusive.getValue());
            setExclusive(value);
        }
    }
}
