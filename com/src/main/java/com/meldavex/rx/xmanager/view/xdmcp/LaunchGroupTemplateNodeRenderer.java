/*
 * Renders launch group template nodes in a Swing tree: the superclass prepares the label, then
 * this class sets its font, icon and text from the node's definition. A live public definition
 * gets the public icon in plain font, and a live private one gets the plain icon in plain font. A
 * deleted or absent definition gets the plain icon in italics.
 */
package com.meldavex.rx.xmanager.view.xdmcp;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.view.GrowableTreeCellRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

public class LaunchGroupTemplateNodeRenderer extends GrowableTreeCellRenderer {

    /**
     * Lists the properties the render step reads: the node name, plus the definition's public and
     * deleted flags, each reached through the definition.
     */
    public List<PropertyPath> getDependencies() {
        return Arrays.asList(
            PropertyPath.property(LaunchGroupTemplateNode.NAME),
            PropertyPath.property(LaunchGroupTemplateNode.DEFINITION, LaunchGroupDefinition.PUBLIC),
            PropertyPath.property(LaunchGroupTemplateNode.DEFINITION, LaunchGroupDefinition.DELETED)
        );
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focused) {
        JLabel result = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);

        // Values of any other type keep whatever the superclass put on the label.
        if (value instanceof LaunchGroupTemplateNode){
            LaunchGroupDefinition def = ((LaunchGroupTemplateNode)value).getDefinition();

            // A null definition is treated like a deleted one and falls to the italic branch; the
            // deleted check comes first, so a deleted public definition still shows the non-public
            // icon.
            if(def != null && !def.isDeleted()){
                if(def.isPublic()){
                    result.setFont(result.getFont().deriveFont(Font.PLAIN));
                    result.setIcon(XManagerIcons.launchGroupDefPublicIcon);
                }else{
                    result.setFont(result.getFont().deriveFont(Font.PLAIN));
                    result.setIcon(XManagerIcons.launchGroupDefIcon);
                }
            }else {
                result.setFont(result.getFont().deriveFont(Font.ITALIC));
                result.setIcon(XManagerIcons.launchGroupDefIcon);
            }

            result.setText(((LaunchGroupTemplateNode)value).getName());
        }

        return result;
    }
}
