package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.guiutils.components.CheckListModel;
import com.meldavex.rx.guiutils.components.EmptyCheckListModel;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A connection between a {@link CheckListModel} and a JList that handles memory leaks.  The
 * binding is broken when the {@link #unbind()} method is called.
 */
class CheckListConnector extends ComponentConnector<JList, Component<?>> {

    /**
     * Create a new CheckListConnector.  The JComponent and component should not already be bound
     * @param jcomponent - the JComponent
     * @param component - the associated {@link Component}
     * @param listModel - the model shown by the list
     * @param selectionModel - the selection model used by the list
     */
    static CheckListConnector connect(JList jcomponent,
                                      Component<?> component,
                                      CheckListModel listModel,
                                      ListSelectionModel selectionModel) {

        return new CheckListConnector(jcomponent, component, listModel, selectionModel);
    }

    /**
     * Create a new CheckListConnector.  The JComponent and component should not already be bound
     * @param jcomponent - the JComponent
     * @param component - the associated {@link Component}
     * @param listModel - the model shown by the list
     * @param selectionModel - the selection model used by the list
     */
    CheckListConnector(JList jcomponent,
                       Component<?> component,
                       CheckListModel listModel,
                       ListSelectionModel selectionModel) {

        // The superclass applies the component's enabled state and starts tracking it before the
        // models are installed.
        super(jcomponent, component);

        // The list and its UI delegate listen to these models until unbind() swaps them out.
        jcomponent.setModel(listModel);
        jcomponent.setSelectionModel(selectionModel);
    }

    /**
     * Unbind the component from the Value.  The models held by the JComponent will be replaced with
     * empty models.
     */
    @Override
    public void unbind() {
        // The enabled-state listener is removed first. The list itself stays usable with empty
        // models.
        super.unbind();
        // Replacing both models releases the bound ones. Swing moves its own listeners onto the
        // new models, so the bound models no longer reach the list.
        jcomponent.setModel(new EmptyCheckListModel());
        jcomponent.setSelectionModel(new DefaultListSelectionModel());
    }

}
