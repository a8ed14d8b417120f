/*
 * Callbacks for changes to a parent's child list; each index is a position in that list, and a
 * move gives the old and new positions.
 */
package com.meldavex.rx.bind.model.tree;

import java.util.EventListener;

public interface NodeListener<NodeType extends Node> extends EventListener
{
    void childAdded(NodeType parent, int index, NodeType childAdded);

    void childReplaced(NodeType parent, int index, NodeType childAdded, NodeType childRemoved);

    void childMoved(NodeType parent, int sourceIndex, int destinationIndex);

    void childRemoved(NodeType parent, int index, NodeType childRemoved);
}
