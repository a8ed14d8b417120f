/*
 * Renders XKeySym table cells as their localized name, showing XK_NoSymbol as a blank cell. It
 * then wraps the resulting label in a small padded panel with a white background.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class XKeySymRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column)
  {
    if ( value instanceof XKeySym )
      value = XKeySym.XK_NoSymbol.equals(value) ? "": ((XKeySym)value).localizedName;

    final Component renderedComponent = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

    // A new wrapper panel is built on every call. Placing the label at WEST keeps it at its
    // preferred width on the left, and the border adds 5 pixels on each side.
    final JPanel tinyPanel = new JPanel(new BorderLayout());
    tinyPanel.add(renderedComponent, BorderLayout.WEST);
    tinyPanel.setBorder(new EmptyBorder(0, 5, 0, 5));

    // always paint the cell background white, whatever the look and feel uses for tables
    tinyPanel.setBackground(Color.WHITE);
    
    // The table paints this wrapper in the cell, not the label that super returned.
    return tinyPanel;
  }
}
