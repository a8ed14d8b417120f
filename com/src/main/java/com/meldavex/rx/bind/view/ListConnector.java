/*
 * Installs a caller-supplied list model and selection model on a JList for as long as the binding
 * lasts. Unbind replaces both with new, empty default models. After that the JList shows no data
 * and no longer refers to the supplied models.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/*package*/ class ListConnector extends ComponentConnector<JList,Component<?>>
{
    static ListConnector connect(
        JList jcomponent,
        Component<?> component,
        ListModel listModel,
        ListSelectionModel selectionModel)
    {
        return new ListConnector(jcomponent,component,listModel,selectionModel);
    }

    /*package*/ ListConnector(JList jcomponent, Component<?> component, ListModel listModel, ListSelectionModel selectionModel)
    {
        super(jcomponent,component);
        // Data and selection are separate Swing models, and the caller supplies both, so one can
        // be shared with other views.
        jcomponent.setModel(listModel);
        jcomponent.setSelectionModel(selectionModel);
    }

    @Override
    public void unbind()
    {
        super.unbind();
        jcomponent.setModel(new DefaultListModel<Object>());
        jcomponent.setSelectionModel(new DefaultListSelectionModel());
    }
}
