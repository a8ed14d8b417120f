/*
 * Draws each node of the X client tree by handing it to a renderer chosen by its type, and reports
 * which node properties that drawing reads. The base NodeRenderer asks getTreeCellRenderer for a
 * renderer per value. Template nodes get one shared template renderer, which sets font, icon and
 * text from the node and its definition. Every other value gets a stock Swing renderer.
 * getDependencies passes on the template renderer's property paths: the node's name and its
 * definition's public and deleted flags.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.view.GrowableTreeCellRenderer;
import com.meldavex.rx.xmanager.view.NodeRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Picks a renderer per node of the X client tree. XClientTemplateNode goes to the template renderer and anything
 * else to a plain DefaultTreeCellRenderer.
 */
public class XClientNodeRenderer extends NodeRenderer {
    /**
     * One instance is reused for every template node, so each call must set both font and icon
     * rather than rely on what an earlier row left behind.
     */
    private final TemplateNodeRenderer templateNodeRenderer = new TemplateNodeRenderer();
    private final TreeCellRenderer defaultNodeRenderer = new DefaultTreeCellRenderer();

    public XClientNodeRenderer(Tree tree) {
        super(tree);
    }

    @Override
    public List<PropertyPath> getDependencies() {
        // A new mutable list is returned on each call, so callers can add to it without hitting
        // the fixed-size list that Arrays.asList returns.
        List<PropertyPath> dependencies = new ArrayList<PropertyPath>();
        dependencies.addAll(templateNodeRenderer.getDependencies());
        return dependencies;
    }

    @Override
    protected TreeCellRenderer getTreeCellRenderer(Object value) {
        // A null value fails this check and gets the default renderer.
        if (value instanceof XClientTemplateNode)
            return templateNodeRenderer;
        return defaultNodeRenderer;
    }

    /**
     * Shows a client template by name, with the public or private client icon. A missing or deleted definition is
     * shown in italic with the private icon.
     */
    private static class TemplateNodeRenderer extends GrowableTreeCellRenderer {
        /**
         * These are exactly the properties read below: the name for the text, and the definition's
         * public and deleted flags for the icon and font.
         */
        List<PropertyPath> getDependencies() {
            return Arrays.asList(
                PropertyPath.property(XClientTemplateNode.NAME),
                PropertyPath.property(XClientTemplateNode.DEFINITION, ClientDefinition.PUBLIC),
                PropertyPath.property(XClientTemplateNode.DEFINITION, ClientDefinition.DELETED)
            );
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focused) {
            // The superclass sets the usual text, colors and selection state first; the cast
            // relies on its component being a JLabel.
            JLabel result = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);

            if (value instanceof XClientTemplateNode) {
                ClientDefinition def = ((XClientTemplateNode)value).getDefinition();

                // A null definition is treated like a deleted one. Example: a deleted public
                // definition is shown in italic with clientDefIcon, not the public icon.
                if (def != null && !def.isDeleted()) {
                    // Plain is set explicitly because the reused label may still carry the italic
                    // font derived for a previous row.
                    result.setFont(result.getFont().deriveFont(Font.PLAIN));
                    result.setIcon(def.isPublic() ? XManagerIcons.clientDefPublicIcon : XManagerIcons.clientDefIcon);
                } else {
                    result.setFont(result.getFont().deriveFont(Font.ITALIC));
                    result.setIcon(XManagerIcons.clientDefIcon);
                }

                // The node's name replaces whatever text the superclass derived from the value.
                result.setText(((XClientTemplateNode)value).getName());
            }

            return result;
        }
    }
}
