package com.meldavex.rx.guiutils.table;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * Provides a fairly uninsightful pluggable approach to supply renderers and editors for cells.
 * A client may subclass this Decorator-patterned JTable to introduce an factory with a hook
 * user function invoked to both get cell renderer and cell editor.
 */
public class PluggableRendererJTable extends JTable
{
   @Nullable
   private ICellRendererFactory factory;

   @Nullable
   public ICellRendererFactory getFactory()
   {
      return factory;
   }

   /**
    * Client may set a factory to supply custom cell renderers & editors for individual cells. If you null this out,
    * it will use the normal processing to apply JTable's default cell renderer and cell editor processing.
    */
   public void setFactory(@Nullable ICellRendererFactory factory)
   {
      this.factory = factory;
   }

   @Override
   public TableCellRenderer getCellRenderer(int row, int column)
   {
      // With no factory, JTable's normal per-class renderers are used.
      if (factory == null)
         return super.getCellRenderer(row, column);
      // Once a factory is set it answers for every cell with no fallback, so it must return a
      // renderer for all of them.
      return factory.getCellRenderer(row, column);
   }

   @Override
   public TableCellEditor getCellEditor(int row, int column)
   {
      // Editors follow the same rule as renderers: the factory decides for every cell when set.
      if (factory == null)
         return super.getCellEditor(row, column);
      return factory.getCellEditor(row, column);
   }
}
