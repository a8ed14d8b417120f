/*
 * Builds the tree's node set from getRoot on the first getNodes call and returns that same set
 * afterwards, so the root must be available by then.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.set.ObservableSet;

public abstract class AbstractObservableTree<NodeType extends Node>
    extends AbstractBean
    implements ObservableTree<NodeType>
{
    private NodeSet<NodeType> nodes;

    @Override
    public ObservableSet<NodeType> getNodes()
    {
        if (nodes == null)
            nodes = new NodeSet<>(getRoot(), "AbstractObservableTree.nodes");

        return nodes;
    }
}
