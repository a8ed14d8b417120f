/*
 * Presents whichever tree a bean holder currently contains as one observable tree. getRoot reads
 * the holder on each call and returns null while it is empty. A weak holder listener fires a root
 * property change when the held tree is swapped. The node set is built lazily as an indirect set
 * over the holder's nodes property, so it follows node changes within the current tree as well as
 * tree swaps.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.indirect.IndirectObservableSet;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IndirectObservableTree<NodeType extends Node>
    extends AbstractBean
    implements ObservableTree<NodeType>
{
    /**
     * Wraps a fixed tree in a new bean holder, so the tree is never swapped.
     */
    public static <NodeType extends Node> ObservableTree<NodeType> create(ObservableTree<NodeType> tree)
    {
        return new IndirectObservableTree<>(BeanHolder.create(tree));
    }

    public static <TreeType extends ObservableTree<NodeType>, NodeType extends Node> ObservableTree<NodeType> create(Bean<TreeType> tree)
    {
        return new IndirectObservableTree<>(tree);
    }

    private final Bean<? extends ObservableTree<NodeType>> treeHolder;
    private final PropertyChangeListener treeHolderListener = new TreeHolderListener();
    /**
     * Built on the first getNodes call and reused after that.
     */
    private ObservableSet<NodeType> nodes;

    private IndirectObservableTree(Bean<? extends ObservableTree<NodeType>> treeHolder)
    {
        this.treeHolder = treeHolder;
        WeakPropertyChangeListener.add(treeHolder, treeHolderListener);
    }

    private final class TreeHolderListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            ObservableTree<NodeType> oldTree = (ObservableTree<NodeType>) evt.getOldValue();
            ObservableTree<NodeType> newTree = (ObservableTree<NodeType>) evt.getNewValue();

            // Compares references only. The event carries the old and new roots, and a side's root
            // is null when that side's tree is null.
            if (oldTree != newTree)
                firePropertyChange(ROOT, getRoot(oldTree), getRoot(newTree));
        }
    }

    @Override
    public NodeType getRoot()
    {
        ObservableTree<NodeType> tree = treeHolder.getValue();
        return getRoot(tree);
    }

    @Override
    public ObservableSet<NodeType> getNodes()
    {
        if (nodes == null)
        {
            // Looks up the property by the name ObservableTree.NODES declares, so the holder
            // yields a value that tracks the node set of whichever tree it holds.
            Property<ObservableTree, ObservableSet<NodeType>> property = Property.get(ObservableTree.class, ObservableSet.class, ObservableTree.NODES.getName());
            Value<? extends ObservableSet<NodeType>> set = treeHolder.getProperty(property);
            nodes = IndirectObservableSet.create(set, "IndirectObservableTree.nodes");
        }

        return nodes;
    }

    private static <NodeType extends Node> NodeType getRoot(ObservableTree<NodeType> tree)
    {
        return tree != null ? tree.getRoot() : null;
    }
}
