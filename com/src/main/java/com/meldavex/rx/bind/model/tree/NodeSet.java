/*
 * Keeps a flat observable set of every node below and including a given root. One MyNodeListener
 * is created per node, recursively for its children; each adds its node to the set and keeps
 * listeners for that node's children in matching order. Child events create or release listeners,
 * so the set follows additions, replacements and removals anywhere in the tree.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.set.AbstractObservableSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NodeSet<NodeType extends Node>
    extends AbstractObservableSet<NodeType>
{
    private final Set<NodeType> nodes = new HashSet<>();
    private final MyNodeListener rootListener;

    public NodeSet(NodeType root, String debugName)
    {
        super(debugName);
        // The whole subtree is walked here, so the set is complete when the constructor returns.
        rootListener = new MyNodeListener(root);
    }

    @Override
    public int size()
    {
        return nodes.size();
    }

    @Override
    public boolean contains(Object key)
    {
        return nodes.contains(key);
    }

    @Override
    public Iterator<NodeType> iterator()
    {
        return nodes.iterator();
    }

    private void add(NodeType node)
    {
        if (nodes.add(node))
            fireAdded(node);
    }

    private void remove(NodeType node)
    {
        if (nodes.remove(node))
            fireRemoved(node);
    }

    private class MyNodeListener implements NodeListener<NodeType>
    {
        private final NodeType node;
        private final WeakNodeListener weakNodeListener;
        /**
         * Kept in the same order as the node's children, so an event's index selects that child's
         * listener.
         */
        private final MutableList<MyNodeListener> listeners = new MutableArrayList<>();

        private MyNodeListener(NodeType node)
        {
            this.node = node;

            // The node holds this listener only through the weak adapter; the parent's listeners
            // list, or the rootListener field, keeps it reachable.
            weakNodeListener = WeakNodeListener.add(node, this);
            add(node);

            for (NodeType child : (ObservableList<NodeType>) node.getChildren())
                listeners.add(new MyNodeListener(child));
        }

        public void release()
        {
            for (MyNodeListener listener : listeners)
                listener.release();

            listeners.clear();

            remove(node);
            weakNodeListener.unregister();
        }

        @Override
        public void childAdded(NodeType parent, int index, NodeType childAdded)
        {
            listeners.add(index, new MyNodeListener(childAdded));
        }

        @Override
        public void childReplaced(NodeType parent, int index, NodeType childAdded, NodeType childRemoved)
        {
            // set returns the listener that was at the index, and it is released after the new
            // child's subtree has been added.
            listeners.set(index, new MyNodeListener(childAdded)).release();
        }

        @Override
        public void childMoved(NodeType parent, int sourceIndex, int destinationIndex)
        {
            listeners.move(sourceIndex, destinationIndex);
        }

        @Override
        public void childRemoved(NodeType parent, int index, NodeType childRemoved)
        {
            // Releasing removes the removed child's whole subtree from the set, children before
            // the node itself.
            listeners.remove(index).release();
        }
    }
}
