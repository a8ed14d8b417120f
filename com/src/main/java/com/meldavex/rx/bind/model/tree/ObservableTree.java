/*
 * Contract for an observable tree: a root node and an observable set of its nodes, exposed as the
 * bean properties root and nodes through the two constants.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.set.ObservableSet;

public interface ObservableTree<NodeType extends Node> extends ObservableBean
{
    Property<ObservableTree, Node> ROOT = Property.get(ObservableTree.class, Node.class, "root");
    Property<ObservableTree, ObservableSet<Node>> NODES = Property.get(ObservableTree.class, ObservableSet.class, "nodes");

    NodeType getRoot();

    ObservableSet<NodeType> getNodes();
}
