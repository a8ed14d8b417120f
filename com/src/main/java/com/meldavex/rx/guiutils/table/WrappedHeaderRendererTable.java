package com.meldavex.rx.guiutils.table;

import java.lang.ref.WeakReference;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * Cache the default header cell renderer that comes with a JTable and wraps it in a wrapper header renderer.
 */
public class WrappedHeaderRendererTable extends PluggableRendererJTable
{
   /**
    * Weak so a replaced default renderer can be collected. A cleared reference returns null and
    * triggers a rewrap.
    */
   @Nullable
   private WeakReference<TableCellRenderer> defaultHeaderRendererRef = null;
   /**
    * Shared by every MyTableColumn of this table.
    */
   private TableCellRenderer wrapperHeaderRenderer = null;

   // Builds the wrapper around the default header renderer.
   private final IWrappedHeaderRendererFactory factory;

   /**
    * The factory is called on the first header request, so pass NullHeaderRendererFactory rather
    * than null.
    */
   public WrappedHeaderRendererTable(IWrappedHeaderRendererFactory factory) {
      super();
      this.factory = factory;
   }

   private class MyTableColumn extends TableColumn {
      MyTableColumn(int modelIndex) {
         super(modelIndex);
      }

      @Override
      public TableCellRenderer getHeaderRenderer() {
         TableCellRenderer defaultHeaderRenderer = getTableHeader().getDefaultRenderer();

         // Identity comparison: only a different renderer object causes a rewrap, not an equal
         // one.
         if (defaultHeaderRendererRef == null || defaultHeaderRendererRef.get() != defaultHeaderRenderer) {
            defaultHeaderRendererRef = new WeakReference<>(defaultHeaderRenderer);
            // Rewrap whenever the default header renderer changes.
            wrapperHeaderRenderer = factory.build(defaultHeaderRenderer);
         }
         return wrapperHeaderRenderer;
      }
   }

   /**
    * {@inheritDoc}
    * <p/>
    * <i>Synopsis of inherited behavior:</i> Creates default columns for the table from
    * the data model using the <code>getColumnCount</code> method
    * defined in the <code>TableModel</code> interface.
    * <p/>
    * Clears any existing columns before creating the
    * new columns based on information from the model.
    *
    * @see #getAutoCreateColumnsFromModel
    */
   @Override
   public void createDefaultColumnsFromModel() {
      TableModel m = getModel();
      // With no model, the existing columns are left in place.
      if (m != null) {
         // Remove any current columns
         TableColumnModel cm = getColumnModel();
         // Always removes index 0, because indices shift down after each removal.
         while (cm.getColumnCount() > 0) {
            cm.removeColumn(cm.getColumn(0));
         }

         // Create new columns from the data model info
         for (int i = 0; i < m.getColumnCount(); i++) {
            // MyTableColumn routes header painting through the cached wrapper. Plain TableColumns
            // would not.
            TableColumn newColumn = new MyTableColumn(i);
            addColumn(newColumn);
         }
      }
   }
}
