package com.meldavex.rx.guiutils.table;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Provides logic for supporting column divider double click to auto size columns.
 */
public class AdjustableJTable extends JTable
{
   private TableColumnAdjuster tableColumnAdjuster;

   @Override
   public Dimension getPreferredScrollableViewportSize() {
      // Width is the table's full preferred width, so an enclosing scroll pane asks for every
      // column; height still comes from JTable's default viewport height.
      return new Dimension(getPreferredSize().width, super.getPreferredScrollableViewportSize().height);
   }

   /**
    * Call this once so the column adjuster is up and ready to go.
    */
   public void initializeColumnAdjustment() {
      // Must run before addDividerClickResizesColumnBehavior(), which passes this field and would
      // otherwise hand over null.
      tableColumnAdjuster = new TableColumnAdjuster(this);
      tableColumnAdjuster.adjustColumns();
   }

   /**
    * Add listeners and define logic for double click on line between columns such that the column above the line resizes
    * to a size that is as wide as the widest cell in that column and is also wider than the column header.
    */
   public void addDividerClickResizesColumnBehavior() {
      addDividerClickResizesColumnBehavior(this, tableColumnAdjuster);
   }

   /**
    * Add on a detail that specifies what show do upon a double left click on a column divider on a table header.
    * Specifically, see if the table is not null and if so, check to see if there is a row sorter. If so, convert
    * the x,y mouse coordinate associated with this mouse event to a column index. If this index is good then further
    * translate it to a model index and then invoke this.adjustColumn with that column index.
    * @param table the table whose header gets the behavior
    * @param tca the adjuster that resizes the clicked column
    */
   public static void addDividerClickResizesColumnBehavior(JTable table, final TableColumnAdjuster tca) {
      JTableHeader header = table.getTableHeader();
      if (header != null)
      {
         // Each call adds another listener, so calling twice makes one double click adjust the
         // column twice.
         header.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseClicked(MouseEvent e)
            {
               // Was it a double click?
               if (header.isEnabled() && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
               {
                  JTable table = header.getTable();
                  if (table != null)
                  {
                     RowSorter sorter = table.getRowSorter();
                     // Without a row sorter a double click does nothing.
                     if (sorter != null)
                     {
                        // columnAtPoint returns -1 when the click is right of the last column.
                        int columnIndex = header.columnAtPoint(e.getPoint());
                        if (columnIndex != -1)
                        {
                           // Convert to model index.
                           columnIndex = table.convertColumnIndexToModel(columnIndex);
                           // The adjuster gets the model index, not the view index, so moved
                           // columns still map to their data.
                           tca.adjustColumn(columnIndex);
                        }
                     }
                  }
               }
            }
         });
      }
   }
}
