/*
 * Draws the cells of the certificate and CRL trees. A node holding a CertProperty becomes a
 * two-column row of name and value, and anything else becomes a single label. The same labels and
 * panel are reused for every cell, so each call overwrites their text, colours and sizes before
 * returning one of them. Name columns are widened to the longest name among a node's siblings, so
 * the values of one group line up.
 */
package com.meldavex.security.cert.ui;

import com.meldavex.security.cert.model.CertProperty;
import com.meldavex.security.util.Hex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

class X509TreeCellRenderer implements TreeCellRenderer {

    private final JLabel mOneRowLabel = new JLabel();
    private final JLabel mColumn1 = new JLabel();
    private final JLabel mColumn2 = new JLabel();
    private final JPanel mPanelRow = new JPanel();

    X509TreeCellRenderer() {
        mOneRowLabel.setOpaque(true);
        mColumn1.setOpaque(true);
        mColumn2.setOpaque(true);

        mPanelRow.setLayout(new GridBagLayout());
        // The name column keeps its preferred size (no fill, no weight); the value column takes
        // all remaining width and sits 12 pixels to its right.
        mPanelRow.add(mColumn1, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mPanelRow.add(mColumn2, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded,
                                                  boolean isLeaf, int row, boolean hasFocus) {
        Color bg, fg;
        // Look-and-feel colours for the selected or normal state go to every component; the
        // constructor made them opaque so the background is painted.
        if (isSelected) {
            bg = UIManager.getColor("Tree.selectionBackground");
            fg = UIManager.getColor("Tree.selectionForeground");
        } else {
            fg = UIManager.getColor("Tree.textForeground");
            bg = UIManager.getColor("Tree.textBackground");
        }

        mOneRowLabel.setForeground(fg);
        mOneRowLabel.setBackground(bg);
        mColumn1.setForeground(fg);
        mColumn1.setBackground(bg);
        mColumn2.setForeground(fg);
        mColumn2.setBackground(bg);
        mPanelRow.setForeground(fg);
        mPanelRow.setBackground(bg);

        if (value instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();
            // A node with no user object shows as an empty label, so getString never receives null
            // from this branch.
            if (obj == null) {
                return createTextNodeRenderer("");
            } else if (obj instanceof CertProperty) {
                return createPropertyNodeRenderer((DefaultMutableTreeNode) value);
            } else {
                return createTextNodeRenderer(obj);
            }
        }
        return createTextNodeRenderer(value);
    }

    private JComponent createTextNodeRenderer(Object value) {
        mOneRowLabel.setText(getString(value));
        return mOneRowLabel;
    }

    private JComponent createPropertyNodeRenderer(DefaultMutableTreeNode node) {
        // Clears the fixed size left by the previous call; otherwise getPreferredSize below would
        // report that old width instead of measuring each name's text.
        mColumn1.setPreferredSize(null);

        int maxWidth = 0;
        TreeNode parent = node.getParent();
        if (parent != null) {
            // Measures every sibling's property name in the shared label and keeps the widest. For
            // siblings "Version:" and "Serial Number:", both rows get the width of "Serial
            // Number:", so their values start at the same x.
            for (Enumeration e = parent.children(); e.hasMoreElements(); ) {
                TreeNode sibling = (TreeNode) e.nextElement();
                if (sibling instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode mutableSibling = (DefaultMutableTreeNode) sibling;
                    if (mutableSibling.getUserObject() instanceof CertProperty) {
                        CertProperty property = (CertProperty) mutableSibling.getUserObject();
                        String name = getPropertyName(property);
                        mColumn1.setText(name);
                        int width = mColumn1.getPreferredSize().width;
                        if (width > maxWidth) {
                            maxWidth = width;
                        }
                    }
                }
            }
        } else {
            // A node without a parent has no siblings to align with, so it is measured alone.
            CertProperty property = (CertProperty) node.getUserObject();
            String name = getPropertyName(property);
            mColumn1.setText(name);
            maxWidth = mColumn1.getPreferredSize().width;
        }

        // The label last held some sibling's name while measuring, so the node's own name must be
        // set again before sizing.
        CertProperty property = (CertProperty) node.getUserObject();
        String name = getPropertyName(property);
        mColumn1.setText(name);
        // The height stays the label's natural height; only the width is forced.
        mColumn1.setPreferredSize(new Dimension(maxWidth, mColumn1.getPreferredSize().height));
        String value = getPropertyValue(property);
        mColumn2.setText(value);

        return mPanelRow;
    }

    private static String getPropertyName(CertProperty property) {
        // The colon is appended here, so the measured widths include it.
        return property.getName() + ':';
    }

    private static String getPropertyValue(CertProperty property) {
        return getString(property.getValue());
    }

    private static String getString(Object object) {
        // Byte arrays are shown as hex through Hex.toHex with a space separator; everything else
        // uses toString.
        if (object instanceof byte[]) {
            return Hex.toHex((byte[]) object, ' ');
        } else {
            return object.toString();
        }
    }
}
