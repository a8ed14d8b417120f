/*
 * Renders list entries that are Node objects as a name followed by the state in parentheses, and
 * hands anything else to the default renderer unchanged.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.xadmin.model.Node;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xadmin.model.NodeState;
import com.meldavex.rx.xadmin.present.NodeStateStrings;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a node of the domain by its definition's name followed by its state, with the offline icon when the node
 * is not running (no instance, or an offline one).
 */
public class NodeListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (!(value instanceof Node)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        Node node = (Node) value;
        NodeInstance instance = node.getInstance();
        NodeState state = instance != null ? instance.getState() : NodeState.OFFLINE;
        String name = node.getDefinition() != null ? node.getDefinition().getName() : "";
        // When the instance reports a null state the text is only the name, and the icon below
        // falls back to the offline one.
        String text = state != null ? name + " (" + NodeStateStrings.strings.getString(state) + ")" : name;

        // Passing the composed text lets the default renderer apply selection and focus colours;
        // it returns itself, a JLabel, so the icon can be replaced afterwards.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        label.setIcon(state == null || state == NodeState.OFFLINE ? XManagerIcons.nodeDefOfflineIcon : XManagerIcons.nodeDefIcon);
        return label;
    }
}
