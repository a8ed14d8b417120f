/*
 * Supplies a header renderer that a factory builds around the header's current default renderer.
 * It caches both the wrapper and the default it wraps. The wrapper is rebuilt only when
 * getHeaderRenderer sees the header returning a different default renderer. Reuse is decided by
 * identity, so the factory runs once per distinct default.
 */
package com.meldavex.rx.guiutils.table;

import java.lang.ref.WeakReference;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

/**
 * A table column whose header renderer is the table header's default renderer wrapped by a factory. The wrapper is
 * built again whenever the header's default renderer is replaced (for example by a look and feel change).
 */
public class WrappedHeaderRendererTableColumn extends TableColumn
{
   private final JTable table;
   private final IWrappedHeaderRendererFactory factory;

   /**
    * Weak so a replaced default renderer can be collected. A cleared reference returns null and triggers a rewrap.
    */
   @Nullable
   private WeakReference<TableCellRenderer> defaultHeaderRendererRef = null;
   /**
    * Built from the renderer held by defaultHeaderRendererRef; the two are always replaced
    * together.
    */
   @Nullable
   private TableCellRenderer wrapperHeaderRenderer = null;

   /**
    * @param table the table whose header supplies the default renderer
    * @param factory builds the wrapper; pass NullHeaderRendererFactory rather than null
    * @param modelIndex the model index of the column
    */
   public WrappedHeaderRendererTableColumn(JTable table, IWrappedHeaderRendererFactory factory, int modelIndex)
   {
      super(modelIndex);
      this.table = table;
      this.factory = factory;
   }

   @Override
   public TableCellRenderer getHeaderRenderer()
   {
      JTableHeader header = table.getTableHeader();
      // Without a header there is nothing to wrap; an explicitly set renderer is used as is.
      if (header == null)
         return super.getHeaderRenderer();

      TableCellRenderer defaultHeaderRenderer = header.getDefaultRenderer();
      // A null default is handed to the factory once and then counts as unchanged, because the new
      // reference also returns null.
      if (defaultHeaderRendererRef == null || defaultHeaderRendererRef.get() != defaultHeaderRenderer) {
         defaultHeaderRendererRef = new WeakReference<>(defaultHeaderRenderer);
         wrapperHeaderRenderer = factory.build(defaultHeaderRenderer);
      }
      // While a header exists, any renderer set with setHeaderRenderer is ignored.
      return wrapperHeaderRenderer;
   }
}
