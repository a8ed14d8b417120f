/*
 * Starts a drag from a JTree by wrapping the last component of the selected path in a
 * MyTransferable.
 */
package com.meldavex.rx.xmanager.view;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Lets the nodes of a definition tree be copied (dragged) as a {@link MyTransferable} holding the selected node,
 * like the drag gesture of the tree. The hidden root is never transferred.
 */
public class MyTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        // Only COPY is offered, so a drop target cannot move the node.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath path = ((JTree) c).getSelectionPath();
        // No selection, or a path holding just the root, yields null, and no transfer begins.
        if (path == null || path.getPathCount() <= 1) {
            return null;
        }
        return new MyTransferable(path.getLastPathComponent());
    }
}
