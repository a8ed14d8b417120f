/*
 * Lets transfer entries and plain definitions share one list look: entries are unwrapped to their
 * definition, and TopLevelObjectListCellRenderer, built with the default and public icons, draws
 * every cell.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.view.TopLevelObjectListCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TransferEntryRenderer implements ListCellRenderer {
    private final TopLevelObjectListCellRenderer renderer;

    public TransferEntryRenderer(Icon defaultIcon, Icon publicIcon) {
        renderer = new TopLevelObjectListCellRenderer(defaultIcon, publicIcon);
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // Only DefinitionTransferEntry values are unwrapped; any other value, null included, goes
        // to the delegate unchanged.
        if (value instanceof DefinitionTransferEntry) {
            DefinitionTransferEntry entry = (DefinitionTransferEntry) value;
            value = entry.getDefinition();
        }

        return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
