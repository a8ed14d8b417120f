package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.guiutils.table.IWrappedHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.NullHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.WrappedHeaderRendererTable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import java.util.Objects;

public class EditorTable extends WrappedHeaderRendererTable {
    public EditorTable() {
        this(new NullHeaderRendererFactory());
    }

    public EditorTable(IWrappedHeaderRendererFactory headerRendererFactory) {
        super(headerRendererFactory);
        // This client property makes the table stop a running edit when focus leaves it, rather
        // than leaving the editor open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * <p>Overridden here because we need to support the case in which the underlying model may change during an edit.</p>
     *
     * <p>A running edit is cancelled when the whole table changes, when the edited row is deleted, or when the model
     * value of the edited cell differs from the editor's value.  Inserts and deletes elsewhere only move the edited
     * row.</p>
     *
     * @param e The change event to handle.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Edits are adjusted or cancelled before the base class handles the event, while
        // editingRow still describes the table as it was before the change.
        if(isEditing()) {
            // Without a sorter, view and model rows coincide, so the edited row can be shifted
            // arithmetically. With a sorter, rows must be mapped through it.
            if(getRowSorter() == null) {
                modelChangeDuringEdit(e);
            } else {
                sortedModelChangeDuringEdit(e);
            }
        }

        super.tableChanged(e);
    }

    /**
     * Shared base functionality for handling tables that are sorted and that may experience a model change during an
     * edit.
     *
     * @param e The table model event we're processing.
     */
    protected void sortedModelChangeDuringEdit(TableModelEvent e) {
        final int editRow = getEditingRow();
        final int editCol = getEditingColumn();

        // With no edited row or column there is nothing to move or cancel.
        if (editRow == -1 || editCol == -1) {
            return;
        }

        final int firstRow = e.getFirstRow();
        final int lastRow = e.getLastRow();
        final int type = e.getType();

        // Only updates are handled here: the edit is cancelled if everything changed or the edited cell's value changed.
        switch (type) {
            case TableModelEvent.UPDATE:
                // First row 0, last row Integer.MAX_VALUE and ALL_COLUMNS together are how
                // TableModelEvent says that all data changed.
                if ((firstRow == 0 &&
                    lastRow == Integer.MAX_VALUE &&
                    e.getColumn() == TableModelEvent.ALL_COLUMNS) ||
                    firstRow == TableModelEvent.HEADER_ROW) {
                    // This says that _everything_ has changed.  So, we'll cancel our edit and allow the en masse change.
                    editingCanceled(new ChangeEvent(this));
                } else {
                    // Event rows are model indices, but editRow is a view index, so each affected
                    // row is converted first. For rows 3..5 the offset runs from 0 to 2.
                    for (int offset = 0; offset < lastRow - firstRow + 1; offset++) {
                        // Now that we have a row that has been affected by the change, see if it's the row we're working on
                        final int convertedRow = convertRowIndexToView(offset + firstRow);
                        if (editRow == convertedRow) {
                            // This row is a match -- we want to see if the partial buffer has been changed from what we started with.
                            final Object modelValue =
                                        getModel().getValueAt(
                                            convertRowIndexToModel(editRow),
                                            convertColumnIndexToModel(editCol));

                            // The edit survives only if the model still holds the same value as
                            // the editor. Any difference cancels it.
                            if (!Objects.equals(modelValue, getCellEditor().getCellEditorValue())) {
                                // This is different.  Cancel the edit.
                                editingCanceled(new ChangeEvent(this));
                            }
                            // Only one view row can equal editRow, so scanning stops here.
                            break;
                        }
                    }
                }
        }
    }

    /**
     * Shared base functionality for handling tables that may experience a model change during an edit.
     *
     * @param e The table model event we're processing.
     */
    protected void modelChangeDuringEdit(TableModelEvent e) {
        final int editRow = getEditingRow();
        final int editCol = getEditingColumn();

        if(editRow == -1 || editCol == -1) return;

        final int firstRow = e.getFirstRow();
        final int lastRow = e.getLastRow();
        final int type = e.getType();

        switch(type) {
            case TableModelEvent.INSERT:
                // if we're adding things _after us_, we're fine.  Otherwise, we have to adjust.  Anything added
                // before us has changed our position relative to the model.
                if(editRow >= firstRow) {
                    // The range is inclusive. An insert at the edited row also pushes it down,
                    // because the new rows take its place. Editing row 5 with rows 2..3 inserted
                    // gives row 7.
                    editingRow += lastRow - firstRow + 1;
                    // reposition the bounds of the editor's component
                    editorComp.setBounds(getCellRect(editingRow, editCol, false));
                }
                break;

            // Deleted rows firstRow..lastRow are inclusive.
            case TableModelEvent.DELETE:
                // if we're deleting stuff after our edit row, we're fine; if our row is deleted, the edit is cancelled;
                // otherwise, we have to adjust our row.
                if(editRow >= firstRow && editRow <= lastRow) {
                    // THIS ROW was deleted.  Cancel the edit.
                    editingCanceled(new ChangeEvent(this));
                } else if(editRow > lastRow) {
                    // Editing row 8 with rows 2..4 deleted gives row 5.
                    editingRow -= lastRow - firstRow + 1;
                    // reposition the bounds of the editor's component
                    editorComp.setBounds(getCellRect(editingRow, editCol, false));
                }
                // else we're fine
                break;

            case TableModelEvent.UPDATE:
                if(firstRow == 0 &&
                   lastRow == Integer.MAX_VALUE &&
                   e.getColumn() == TableModelEvent.ALL_COLUMNS) {
                    // This says that _everything_ has changed.  So, we'll cancel our edit and allow the en masse change.
                    editingCanceled(new ChangeEvent(this));
                } else if(editRow >= firstRow && editRow <= lastRow) {
                    // This row is a match -- we want to see if the partial buffer has been changed from what we started with.
                    final Object modelValue =
                        getModel().getValueAt(
                            convertRowIndexToModel(editRow),
                            convertColumnIndexToModel(editCol));

                    if(!Objects.equals(modelValue, getCellEditor().getCellEditorValue())) {
                        // This is different.  Cancel the edit.
                        editingCanceled(new ChangeEvent(this));
                    }
                }
        }
    }
}
