/*
 * Installs the given table and selection models on a JTable for as long as the binding lasts, on
 * top of the base component binding.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

class TableConnector extends ComponentConnector<JTable, Component<?>> {

    static TableConnector connect(JTable jcomponent, Component<?> component, TableModel tableModel, ListSelectionModel selectionModel) {
        return new TableConnector(jcomponent, component, tableModel, selectionModel);
    }

    TableConnector(JTable jcomponent, Component<?> component, TableModel listModel, ListSelectionModel selectionModel) {
        super(jcomponent, component);
        // The table model is set before the selection model.
        jcomponent.setModel(listModel);
        jcomponent.setSelectionModel(selectionModel);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Fresh default models replace the bound ones, so the table stops reading from them and
        // stops reporting selection to them.
        jcomponent.setSelectionModel(new DefaultListSelectionModel());
        jcomponent.setModel(new DefaultTableModel());
    }
}
