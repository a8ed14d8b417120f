package com.meldavex.rx.bind.view.tree;

import java.util.EventListener;

/**
 * This interface is implemented by objects that wish to be notified of tree replacement on a TreeModelAdapter.
 */
public interface TreeModelAdapterListener extends EventListener
{
    /**
     * Called when the adapter replaces its tree; isEmpty reports whether the new tree is empty.
     */
    void treeReplaced(boolean isEmpty);
}
