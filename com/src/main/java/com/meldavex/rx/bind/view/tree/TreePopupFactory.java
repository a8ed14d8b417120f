package com.meldavex.rx.bind.view.tree;

import javax.swing.JPopupMenu;

/**
 * Implemented by an object that can produce each TreeModelAdapterNode its own popup-menu.
 * A user can define an implementation and provide it to the TreeModelAdapter to facilitate situations
 * where each node's popup-menu must be different.
 */
public interface TreePopupFactory {
    /**
     * This method is called by the TreeModelAdapter component immediately prior to showing a popup-menu on a JTree.
     * A user should provide an implementation that returns a JPopupMenu component based upon the current node. For
     * example, extended-user-data on the node may indicate the "runtime-type" of the node if the tree supports
     * many different types in the same tree.
     *
     * @param node The current node.
     * @return A JPopupMenu component to be activated.
     */
    JPopupMenu create(Object node);
}
