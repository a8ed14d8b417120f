/*
 * Renders table cells holding a VirtualKeyAndLocation as its toString text; other values pass
 * through unchanged. Every cell, whatever its type, gets 1 pixel of padding above and below and 4
 * pixels on each side.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class VirtualKeyAndLocationRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column)
  {
    if (value instanceof VirtualKeyAndLocation) {
      VirtualKeyAndLocation virtualKeyAndLocation = (VirtualKeyAndLocation)value;
      value = virtualKeyAndLocation.toString();
    }
    
    Component component = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
    ((JComponent)component).setBorder(BorderFactory.createEmptyBorder(1,4,1,4));
    return component;
  }
}
