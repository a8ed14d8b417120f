/*
 * Base node that starts collapsed, keeps the parent given at construction and by default is a leaf
 * with no children. It fires a property change only when the expanded flag actually changes.
 * Subclasses report changes to their children through the protected fire methods, which notify
 * each registered node listener in registration order.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.EmptyList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractNode<ParentType extends Node, ChildType extends Node>
    extends AbstractBean
    implements Node<ParentType, ChildType>
{
    private final ParentType parent;
    private boolean expanded;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a fire loop; that loop still
     * sees the list as it was when it began.
     */
    private final List<NodeListener> listenerList = new CopyOnWriteArrayList<>();

    public AbstractNode(@Nullable ParentType parent)
    {
        this.parent = parent;
        this.expanded = false;
    }

    @Override
    public ParentType getParent()
    {
        return parent;
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded)
    {
        if (this.expanded != expanded)
        {
            // The old value is kept so the event carries both states, e.g. false then true when
            // expanding.
            boolean temp = this.expanded;
            this.expanded = expanded;
            firePropertyChange(EXPANDED, temp, expanded);
        }
    }

    @NotNull
    @Override
    public ObservableList<ChildType> getChildren()
    {
        // The default is the shared empty list; NodeWithChildren overrides this with a real child
        // list.
        return EmptyList.getInstance();
    }

    @Override
    public final void addNodeListener(NodeListener listener)
    {
        // Duplicates are allowed, so a listener added twice is notified twice per event.
        listenerList.add(listener);
    }

    @Override
    public final void removeNodeListener(NodeListener listener)
    {
        listenerList.remove(listener);
    }

    protected void fireChildAdded(int index, Node childAdded)
    {
        for (NodeListener listener : listenerList)
            listener.childAdded(this, index, childAdded);
    }

    protected void fireChildReplaced(int index, Node childAdded, Node childRemoved)
    {
        for (NodeListener listener : listenerList)
            listener.childReplaced(this, index, childAdded, childRemoved);
    }

    protected void fireChildMoved(int sourceIndex, int destinationIndex)
    {
        for (NodeListener listener : listenerList)
            listener.childMoved(this, sourceIndex, destinationIndex);
    }

    protected void fireChildRemoved(int index, Node childRemoved)
    {
        for (NodeListener listener : listenerList)
            listener.childRemoved(this, index, childRemoved);
    }
}
