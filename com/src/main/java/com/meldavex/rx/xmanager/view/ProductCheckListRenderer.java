/*
 * Renders Product list entries by name, with the default list cell look.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.xmanager.model.Product;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a product whose settings can be migrated by its name.
 */
class ProductCheckListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Only Product values are swapped for their name; anything else reaches the default
        // renderer as given.
        if (value instanceof Product) {
            value = ((Product) value).getName();
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
