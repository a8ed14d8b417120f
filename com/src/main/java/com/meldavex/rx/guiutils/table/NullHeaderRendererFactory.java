package com.meldavex.rx.guiutils.table;

import javax.swing.table.TableCellRenderer;

/**
 * A trivial factory that doesn't change the default header renderer and just returns that.
 *  This exists as an alternative to a null value for a header renderer factory.
 */
public class NullHeaderRendererFactory implements IWrappedHeaderRendererFactory
{
   /**
    * Return the default header cell renderer exactly as is.
    * @param defaultRenderer the cell renderer that presumably came with the JTableHeader to date
    * @return the same value
    */
   @Override
   public TableCellRenderer build(TableCellRenderer defaultRenderer)
   {
      // Returns the argument unchanged, null included, so wrapped header cells look exactly like
      // the default ones.
      return defaultRenderer;
   }
}
