/*
 * Renders XDMCP template nodes in a Swing tree: the superclass builds the label, then this class
 * sets its font, icon and text from the node's XDMCP definition. A public, non-deleted definition
 * shows the public icon in plain font, and a private one shows the plain icon in plain font. A
 * deleted or null definition shows the plain icon in italics.
 */
package com.meldavex.rx.xmanager.view.xdmcp;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.view.GrowableTreeCellRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

public class XDMCPTemplateNodeRenderer  extends GrowableTreeCellRenderer {
    /**
     * Paths read during rendering: the node name and the definition's public and deleted flags.
     */
    public List<PropertyPath> getDependencies() {
        return Arrays.asList(
            PropertyPath.property(XDMCPTemplateNode.NAME),
            PropertyPath.property(XDMCPTemplateNode.DEFINITION, XDMCPDefinition.PUBLIC),
            PropertyPath.property(XDMCPTemplateNode.DEFINITION, XDMCPDefinition.DELETED)
        );
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focused) {
        JLabel result = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);

        if (value instanceof XDMCPTemplateNode){
            XDMCPDefinition def = ((XDMCPTemplateNode)value).getDefinition();

            // Null counts as deleted, and the deleted test runs before the public test, so a
            // deleted public definition is drawn in italics with the non-public icon.
            if(def != null && !def.isDeleted()){
                if(def.isPublic()){
                    result.setFont(result.getFont().deriveFont(Font.PLAIN));
                    result.setIcon(XManagerIcons.xdmcpDefPublicIcon);
                }else{
                    result.setFont(result.getFont().deriveFont(Font.PLAIN));
                    result.setIcon(XManagerIcons.xdmcpDefIcon);
                }
            }else {
                result.setFont(result.getFont().deriveFont(Font.ITALIC));
                result.setIcon(XManagerIcons.xdmcpDefIcon);
            }

            result.setText(((XDMCPTemplateNode)value).getName());
        }


        return result;
    }
}
