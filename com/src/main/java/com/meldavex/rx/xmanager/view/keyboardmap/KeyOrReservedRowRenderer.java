package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.present.keyboardmap.KeyOrReservedRowEntry;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTable;

/**
 * Shows the key mapped to a keycode of the compiled keymap, or that the keycode is reserved when no key is mapped
 * to it. Any other value is rendered as VirtualKeyAndLocationRenderer renders it.
 */
public class KeyOrReservedRowRenderer extends VirtualKeyAndLocationRenderer
{
  private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column)
  {
    if (value instanceof KeyOrReservedRowEntry) {
      KeyOrReservedRowEntry entry = (KeyOrReservedRowEntry)value;
      if (entry.getKey() != null)
        value = entry.getKey();
      else if (entry.isReserved())
        value = resources.getString("KeyboardViewCompiledKeymapDLG_VALUE_Reserved");
      else
        value = null;
    }
    return super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
  }
}
