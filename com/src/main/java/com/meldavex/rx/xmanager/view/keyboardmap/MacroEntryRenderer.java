/*
 * Shows MacroEntry values in a list as their key text with Shift+ and Alt+ prefixes, and passes
 * other values to the default renderer unchanged.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class MacroEntryRenderer
    extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(value instanceof MacroEntry)
        {
            MacroEntry macroEntry = (MacroEntry) value;
            // Shift always comes before Alt: an entry with both pressed whose key and location
            // print as K shows as Shift+Alt+K.
            value = (macroEntry.isShiftPressed() ? "Shift+" : "") + (macroEntry.isAltPressed() ? "Alt+" : "") + macroEntry.getKeyAndLocation().toString();
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
