/*
 * Shows list items that are VirtualKey values by their localized name instead of toString. Any
 * other value renders exactly as DefaultListCellRenderer would render it.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class VirtualKeyRenderer extends DefaultListCellRenderer {


  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus)
  {
    if (value instanceof VirtualKey) {
      VirtualKey virtualKey = (VirtualKey)value;
      value = virtualKey.getLocalizedName();
    }
    return super.getListCellRendererComponent(list, value, index, selected, hasFocus);
  }
}
