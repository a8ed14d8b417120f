/*
 * Renders session-instance tree nodes as a plain-font label with the node's name and an icon
 * chosen from the instance's state and viewing flag. It starts from the label built by
 * GrowableTreeCellRenderer and only changes it for XSessionInstanceNode values.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.view.GrowableTreeCellRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

public class XSessionInstanceNodeRenderer extends GrowableTreeCellRenderer {
    /**
     * Property paths this rendering reads: the node's name, and the instance's state and viewing
     * flag.
     */
    public List<PropertyPath> getDependencies() {
        return Arrays.asList(PropertyPath.property(XSessionInstanceNode.NAME), PropertyPath.property(XSessionInstanceNode.INSTANCE, XSessionInstance.STATE),
                PropertyPath.property(XSessionInstanceNode.INSTANCE, XSessionInstance.VIEWING));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focused) {
        JLabel l = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);
        // Any other value type keeps the superclass's label unchanged.
        if (value instanceof XSessionInstanceNode) {
            XSessionInstanceNode sn = (XSessionInstanceNode) value;
            XSessionInstance session = sn.getInstance();
            if (session != null) {
                switch(session.getState()) {
                    // RUNNING and STARTING share one branch, and the viewing flag picks the joined
                    // or unjoined icon.
                    case RUNNING:
                    case STARTING:
                        if (session.isViewing()) {
                            l.setIcon(XManagerIcons.sessionRunningJoinedIcon);
                        } else {
                            l.setIcon(XManagerIcons.sessionRunningUnjoinedIcon);
                        }
                        break;
                    case RESETTING:
                        l.setIcon(XManagerIcons.sessionResettingIcon);
                        break;
                    // Any other state uses the definition icon, as does a node with no instance.
                    default:
                        l.setIcon(XManagerIcons.sessionDefIcon);
                }
            } else {
                l.setIcon(XManagerIcons.sessionDefIcon);
            }

            // Forces a plain font on every call, whatever style the superclass call gave the
            // label.
            l.setFont(l.getFont().deriveFont(Font.PLAIN));
            l.setText(sn.getName());
        }
        return l;

    }
}
