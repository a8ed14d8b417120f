package com.meldavex.rx.guiutils;

import com.meldavex.rx.guiutils.table.IWrappedHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.NullHeaderRendererFactory;
import com.meldavex.rx.guiutils.table.WrappedHeaderRendererTableColumn;
import com.meldavex.rx.xmanager.help.HelpAwareTableCellRenderer;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * These methods provide a standard way to add columns to a table that don't involve subclassing javax.swing.table.TableColumn
 *
 */
public class TableColumnFactory {

    /**
     * Adds a column to the table, with course defaults
     * @param table The table to add the column to
     * @param header The text string for the column header
     * @param helpTipKey If a value is passed, a model key for the help tip to display
     */
    public static void addColumn(JTable table, String header, @Nullable String helpTipKey){
        addColumn(table, header, helpTipKey, null, null);
    }

    /**
     * Adds a column to the table with a specifc cell renderer.
     * @param table The table to add the column to
     * @param header The text string for the column header
     * @param helpTipKey If a value is passed, a model key for the help tip to display
     * @param renderer The renderer to use to render cells in this column
     */
    public static void addColumn(JTable table, String header, @Nullable String helpTipKey, TableCellRenderer renderer){
        addColumn(table, header, helpTipKey, renderer, null);
    }

    /**
     * Adds a columns to the table, useing the default cell renderer for the specified class
     * @param table The table to add the column to
     * @param header The text string for the column header
     * @param helpTipKey If a value is passed, a model key for the help tip to display
     * @param type The class of objects this column contains, in order to get the default renderer
     */
    public static void addColumn(JTable table, String header, @Nullable String helpTipKey, Class<?> type){
        addColumn(table, header, helpTipKey, table.getDefaultRenderer(type), null);
    }

    /**
     * Adds a column to the table.
     * @param table The table to add the column to
     * @param header The text string for the column header
     * @param helpTipKey If a value is passed, a model key for the help tip to display
     * @param renderer The cell renderer to use for objects in this column, or the default class for the equivalent type
     * @param editor The editor needed to edit cells in the table
     */
    public static void addColumn(JTable table, String header, @Nullable String helpTipKey, @Nullable TableCellRenderer renderer, @Nullable TableCellEditor editor){
        // The view column count is used as the model index. This lines up with the model only when
        // columns are added in model order with none removed.
        int columnIndex = table.getColumnCount();       //As the indexes are 0 based, and they're adding a column, call count
        TableColumn column = createColumn(table, columnIndex, header, helpTipKey, renderer, editor);
        table.addColumn(column);
    }


    /**
     * Creates a TableColumn with a particular index and set of parameters. Does not add the TableColumn to the
     * TableColumnModel
     * @param table The table to associate the column with
     * @param columnIndex The index of the table in the TableColumnModel
     * @param header The text string for the column header
     * @param helpTipKey If a value is passed, a model key for the help tip to display
     * @param renderer The cell renderer to use for objects in this column, or the default class for the equivalent type
     * @param editor The editor needed to edit cells in the table
     * @return A newly created TableColumn. Not installed in any column model
     */
    public static TableColumn createColumn(JTable table, int columnIndex, String header, @Nullable String helpTipKey, @Nullable TableCellRenderer renderer, @Nullable TableCellEditor editor){
        // A help-tip key wraps the header renderer with help support. With no key, the null
        // factory is used.
        TableColumn column = new WrappedHeaderRendererTableColumn(table, helpTipKey != null ? new HeaderRendererFactory(helpTipKey) : new NullHeaderRendererFactory(), columnIndex);
        column.setHeaderValue(header);
        // A null renderer or editor is left unset, so the table falls back to its defaults for the
        // column's class.
        if(renderer != null){
            column.setCellRenderer(renderer);
        }
        if(editor != null){
            column.setCellEditor(editor);
        }
        return column;
    }

    /**
     * Wraps whatever default header renderer it is given with a help-aware renderer for the key.
     */
    private static class HeaderRendererFactory implements IWrappedHeaderRendererFactory{

        @NotNull
        private final String helpTipKey;

        private HeaderRendererFactory(@NotNull String helpTipKey) {
            this.helpTipKey = helpTipKey;
        }

        @Override
        public TableCellRenderer build(TableCellRenderer defaultRenderer) {
            return new HelpAwareTableCellRenderer(defaultRenderer, helpTipKey);
        }

        /**
         * Factories with the same key compare equal, and hashCode matches this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HeaderRendererFactory that = (HeaderRendererFactory) o;

            return helpTipKey.equals(that.helpTipKey);
        }

        @Override
        public int hashCode() {
            return helpTipKey.hashCode();
        }
    }

    private TableColumnFactory(){}
}
