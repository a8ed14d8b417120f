/*
 * Picks a cell renderer for each tree node by its type: drawable nodes, client nodes and anything
 * else each get their own renderer. getDependencies returns a new, empty list on every call.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesClientNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesDrawableNode;
import com.meldavex.rx.xmanager.view.NodeRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class SurfacesTreeNodeRenderer extends NodeRenderer {

    protected SurfacesTreeNodeRenderer(Tree tree) {
        super(tree);
    }

    @Override
    public List<PropertyPath> getDependencies() {
        final List<PropertyPath> ret = new ArrayList<>();

        return ret;
    }

    /**
     * Each renderer is created once per tree renderer and reused for every cell of its kind.
     */
    private final TreeCellRenderer clientNodeRenderer = new SurfacesClientNodeRenderer();
    private final TreeCellRenderer drawableNodeRenderer = new SurfacesDrawableNodeRenderer();
    private final TreeCellRenderer defaultNodeRenderer = new DefaultTreeCellRenderer();

    @Override
    protected TreeCellRenderer getTreeCellRenderer(Object value) {
        // The drawable test comes first, so a value that is an instance of both node types gets
        // the drawable renderer.
        if (value instanceof PlaybackSurfacesDrawableNode)
            return drawableNodeRenderer;
        else if (value instanceof PlaybackSurfacesClientNode)
            return clientNodeRenderer;

        return defaultNodeRenderer;
    }
}
