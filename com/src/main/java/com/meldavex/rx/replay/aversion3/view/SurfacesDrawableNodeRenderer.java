/*
 * Renders each drawable node of the surfaces tree as one line of text over the default renderer's
 * look.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurface;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesDrawableNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a drawable node of the surfaces tree: window or pixmap, its trace XID, size and depth.
 */
public class SurfacesDrawableNodeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Install only for PlaybackSurfacesDrawableNode values; any other value fails this cast.
        final PlaybackSurface surface = ((PlaybackSurfacesDrawableNode) value).getSurface();
        // A 640 by 480 window of depth 24 reads "Window", its trace XID, then "(640x480, depth
        // 24)"; any surface that is not a window is labelled Pixmap.
        setText((surface.isWindow() ? "Window " : "Pixmap ") + surface.getTraceXID() + " (" + surface.getWidth() + 'x'
                + surface.getHeight() + ", depth " + surface.getDepth() + ')');
        return this;
    }
}
