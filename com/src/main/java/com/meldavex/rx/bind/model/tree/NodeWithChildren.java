/*
 * Node with a real child list whose change events become node listener events. It listens through
 * a weak list listener that this node's field keeps reachable, and passes single adds, replaces,
 * moves and removes through with their index. A bulk replace is reported as removals, last first,
 * followed by additions in order.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeWithChildren<ParentType extends Node, ChildType extends Node>
    extends AbstractNode<ParentType, ChildType>
{
    @NotNull
    private final ObservableList<ChildType> children;
    private final ListListener<Node> childrenListener = new MyListListener();

    protected NodeWithChildren(@Nullable ParentType parent, @NotNull ObservableList<ChildType> children)
    {
        super(parent);

        this.children = children;
        WeakListListener.add(children, childrenListener);
    }

    @Override
    public boolean isLeaf()
    {
        // A branch even when the child list is empty, unlike the AbstractNode default.
        return false;
    }

    @NotNull
    @Override
    public ObservableList<ChildType> getChildren()
    {
        return children;
    }

    private class MyListListener implements ListListener<Node>
    {
        @Override
        public void added(int index, Node elementAdded)
        {
            fireChildAdded(index, elementAdded);
        }

        @Override
        public void replaced(int index, Node elementAdded, Node elementRemoved)
        {
            fireChildReplaced(index, elementAdded, elementRemoved);
        }

        @Override
        public void replaced(List<Node> elementsAdded, List<Node> elementsRemoved)
        {
            // For three removed and two added elements this fires removals at indexes 2, 1 and 0,
            // then additions at indexes 0 and 1.
            for (int i = elementsRemoved.size() - 1; i >= 0; i -= 1)
            {
                Node element = elementsRemoved.get(i);
                fireChildRemoved(i, element);
            }

            for (int i = 0; i < elementsAdded.size(); i += 1)
            {
                Node element = elementsAdded.get(i);
                fireChildAdded(i, element);
            }
        }

        @Override
        public void moved(int oldIndex, int newIndex)
        {
            fireChildMoved(oldIndex, newIndex);
        }

        @Override
        public void removed(int index, Node elementRemoved)
        {
            fireChildRemoved(index, elementRemoved);
        }
    }
}
