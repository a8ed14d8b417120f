/*
 * Renders list entries so that an Algorithm shows the EnumStrings text for its enum value. Any
 * other value reaches the default list renderer unchanged.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.xmanager.model.client.Algorithm;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class AlgorithmCheckListRenderer<Type extends Enum> extends DefaultListCellRenderer {
    private final EnumStrings<Type> strings;

    AlgorithmCheckListRenderer(EnumStrings<Type> strings) {
        this.strings = strings;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Translate an enum value to a human-friendly string before passing to the super-class
        if (value instanceof Algorithm) {
            // Unchecked cast: the algorithm's type parameter is taken to match this renderer's
            // Type, which strings.getString expects.
            Algorithm<Type> algorithm = (Algorithm<Type>)value;
            value = strings.getString(algorithm.getType().getEnumValue());
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
