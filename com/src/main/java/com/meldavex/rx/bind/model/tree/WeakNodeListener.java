/*
 * Node listener adapter that holds the real listener through WeakListener and registers itself on
 * the node when constructed. Each callback forwards to the real listener while get still returns
 * it. Once get returns null, the event is dropped and the adapter removes itself from the node.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.WeakListener;

public class WeakNodeListener<Type extends Node>
    extends WeakListener<NodeListener<Type>>
    implements NodeListener<Type>
{
    /**
     * Registration happens inside the constructor, so the returned adapter is already listening.
     */
    public static <Type extends Node> WeakNodeListener<Type> add(Type node, NodeListener<Type> listener)
    {
        return new WeakNodeListener<>(node, listener);
    }

    /**
     * Kept so that unregisterImpl can reach the node it registered on.
     */
    private final Node node;

    private WeakNodeListener(Type node, NodeListener<Type> listener)
    {
        super(listener);
        this.node = node;
        register();
    }

    @Override
    public void childAdded(Type parent, int index, Type childAdded)
    {
        NodeListener<Type> listener = get();
        if (listener != null)
            listener.childAdded(parent, index, childAdded);
        else
            unregister();
    }

    @Override
    public void childReplaced(Type parent, int index, Type childAdded, Type childRemoved)
    {
        NodeListener<Type> listener = get();
        if (listener != null)
            listener.childReplaced(parent, index, childAdded, childRemoved);
        else
            unregister();
    }

    @Override
    public void childMoved(Type parent, int sourceIndex, int destinationIndex)
    {
        NodeListener<Type> listener = get();
        if (listener != null)
            listener.childMoved(parent, sourceIndex, destinationIndex);
        else
            unregister();
    }

    @Override
    public void childRemoved(Type parent, int index, Type childRemoved)
    {
        NodeListener<Type> listener = get();
        if (listener != null)
            listener.childRemoved(parent, index, childRemoved);
        else
            unregister();
    }

    @Override
    protected void registerImpl()
    {
        node.addNodeListener(this);
    }

    @Override
    protected void unregisterImpl()
    {
        node.removeNodeListener(this);
    }

    @Override
    public String toString()
    {
        return NodeListener.class.getSimpleName() + " on " + node;
    }
}
