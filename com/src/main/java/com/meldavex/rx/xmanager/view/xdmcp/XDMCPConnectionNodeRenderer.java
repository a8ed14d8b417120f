/*
 * Picks a cell renderer for each tree node: XDMCP template nodes go to a dedicated template
 * renderer, and anything else goes to a plain Swing default renderer. Both renderers are created
 * once per instance and reused for every cell.
 */
package com.meldavex.rx.xmanager.view.xdmcp;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.view.NodeRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class XDMCPConnectionNodeRenderer extends NodeRenderer {
   private final XDMCPTemplateNodeRenderer templateNodeRenderer = new XDMCPTemplateNodeRenderer();
    private final TreeCellRenderer defaultNodeRenderer = new DefaultTreeCellRenderer();

    public XDMCPConnectionNodeRenderer(Tree tree) {
        super(tree);
    }

    @Override
    public List<PropertyPath> getDependencies() {
        // Copies into a new list, so callers get a list they can grow even though the template
        // renderer returns a fixed-size one.
        List<PropertyPath> dependencies = new ArrayList<PropertyPath>();
        dependencies.addAll(templateNodeRenderer.getDependencies());
        return dependencies;
    }

    @Override
    protected TreeCellRenderer getTreeCellRenderer(Object value) {
        if (value instanceof XDMCPTemplateNode)
            return templateNodeRenderer;
        return defaultNodeRenderer;
    }
}
