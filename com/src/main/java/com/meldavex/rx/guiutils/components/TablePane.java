package com.meldavex.rx.guiutils.components;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * A panel that shows the specified table with its header above it.
 */
public class TablePane extends JPanel {
   /**
    * Create a new TablePane to manage the given table.
    *
    * @param table The table that is to be used in displaying the data.
    */
   public TablePane(@NotNull JTable table) {
      super(new BorderLayout());

      // A JTable shows its header only inside a JScrollPane, so it is placed above the table here.
      add(table.getTableHeader(), BorderLayout.NORTH);
      add(table, BorderLayout.CENTER);
   }
}
