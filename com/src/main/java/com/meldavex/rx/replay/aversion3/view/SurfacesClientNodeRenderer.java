/*
 * Renders each client node of the surfaces tree as "Client" followed by the client index from its
 * XID, keeping the default renderer's selection and focus look.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesClientNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a client node of the surfaces tree by its trace client index.
 */
public class SurfacesClientNodeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
        // The super call sets colours, icon and focus border; only the text is replaced
        // afterwards.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Install only for PlaybackSurfacesClientNode values; any other value fails this cast.
        final PlaybackSurfacesClientNode node = (PlaybackSurfacesClientNode) value;
        setText("Client " + node.getXID().getClientIndex());
        return this;
    }
}
