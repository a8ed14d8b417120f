/*
 * Presents an ObservableTree held in a Value as a Swing TreeModel and turns model-side
 * notifications into Swing tree events. A MyTreeChangeListener watches the Value; on each
 * replacement it releases the old listeners, builds a MyNodeListener for every node from the root
 * down, swaps the node set and fires a replacement and a structure change. Each MyNodeListener
 * mirrors one node: its child listeners follow the node's children in order, and it listens to the
 * chosen property paths. Property changes become node-changed events; child additions, removals,
 * replacements and moves become matching Swing events. getNodes exposes the current tree's nodes
 * through MyNodeSet, one object across replacements.
 */
package com.meldavex.rx.bind.view.tree;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.set.AbstractObservableSet;
import com.meldavex.rx.bind.model.set.EmptySet;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.NodeListener;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.model.tree.WeakNodeListener;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public class TreeModelAdapter<BaseType extends Node,
        NodeType extends Node<? extends BaseType, ? extends BaseType>>
        implements TreeModel
{
    public static <BaseType extends Node,
            NodeType extends Node<? extends BaseType,? extends BaseType>>
    TreeModelAdapter<BaseType, NodeType>
    create(ObservableTree<NodeType> tree, PropertyPath... properties)
    {
        // The fixed tree is wrapped in an ImmutableValue, so the adapter sees no replacement after
        // construction.
        return new TreeModelAdapter<>(ImmutableValue.<ObservableTree<NodeType>>create(tree), properties);
    }

    public static <BaseType extends Node,
            NodeType extends Node<? extends BaseType,? extends BaseType>>
    TreeModelAdapter<BaseType, NodeType>
    create(Value<? extends ObservableTree<NodeType>> tree, PropertyPath... properties)
    {
        return new TreeModelAdapter<>(tree, properties);
    }

    public static <BaseType extends Node,
            NodeType extends Node<? extends BaseType, ? extends BaseType>>
    TreeModelAdapter<BaseType,NodeType> create(Value<? extends ObservableTree<NodeType>> tree, List<PropertyPath> properties)
    {
        return new TreeModelAdapter<>(tree, properties.toArray(new PropertyPath[properties.size()]));
    }

    /**
     * Holds both the Swing listeners and the TreeModelAdapterListeners and fires to them.
     */
    private final TreeModelEvents events = new TreeModelEvents(this);
    private final Value<? extends ObservableTree<NodeType>> tree;
    /**
     * Property paths whose changes make a node count as changed; each path applies only to nodes
     * of a matching type.
     */
    private final PropertyPath[] properties;
    private final PropertyChangeListener rootListener;
    /**
     * One instance for the adapter's lifetime; replaceSet swaps what it contains.
     */
    private final MyNodeSet nodeSet;//ObservableSet
    /**
     * Listener for the current root, which holds the listeners for all descendants; null while
     * there is no tree.
     */
    private MyNodeListener rootNodeListener;


    private TreeModelAdapter(Value<? extends ObservableTree<NodeType>> tree, PropertyPath... properties)
    {
        this.tree = tree;
        this.properties = properties;
        this.rootListener = new MyTreeChangeListener();
        this.nodeSet = new MyNodeSet("TreeModelAdapter.nodeSet");
        this.rootNodeListener = null;
        WeakPropertyChangeListener.add(tree, rootListener);
        // A synthetic event with the current value builds the initial listeners exactly as a later
        // replacement would.
        rootListener.propertyChange(new PropertyChangeEvent(tree, "value", null, tree.getValue()));
    }

    @Override
    public NodeType getRoot()
    {
        ObservableTree<NodeType> value = tree.getValue();
        // No tree in the Value gives a null root.
        return value != null ? value.getRoot() : null;
    }

    @Override
    public Node<?,?> getChild(Object parent, int index)
    {
        return (Node<?,?>)((Node<?,?>)parent).getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent)
    {
        return ((Node<?,?>)parent).getChildren().size();
    }

    public ObservableSet<NodeType> getNodes() { return nodeSet; }

    @Override
    public boolean isLeaf(Object node)
    {
        return ((Node<?,?>)node).isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // No change
    }

    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        // Null arguments give -1; otherwise the index comes from the children list's indexOf.
        if (parent != null && child != null)
            return ((Node<?,?>)parent).getChildren().indexOf(child);
        else
            return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener)
    {
        events.addTreeModelListener(listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener)
    {
        events.removeTreeModelListener(listener);
    }

    public void addTreeModelAdapterListener(TreeModelAdapterListener listener)
    {
        events.addTreeModelAdapterListener(listener);
    }

    public void removeTreeModelAdapterListener(TreeModelAdapterListener listener)
    {
        events.removeTreeModelAdapterListener(listener);
    }

    /**
     * Lets callers report a node change that the property paths do not cover.
     */
    public void nodeChanged(Node<?,?> node)
    {
        events.fireTreeNodesChanged(node);
    }

    private class MyTreeChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The old listeners are released first so the old tree's nodes stop producing events,
            // and the node set is emptied, which fires a removal for each old node.
            if (rootNodeListener != null)
            {
                rootNodeListener.release();
                rootNodeListener = null;
                nodeSet.replaceSet(null);
            }

            @SuppressWarnings("unchecked")
            ObservableTree<NodeType> myTree = (ObservableTree<NodeType>)evt.getNewValue();
            if (myTree != null)
            {
                rootNodeListener = new MyNodeListener(myTree.getRoot());
                nodeSet.replaceSet(myTree.getNodes());
                // The flag passed to fireTreeReplaced is false when a new tree is present and true
                // when the Value became null.
                events.fireTreeReplaced(false);
                // A structure change from the new root makes views reload everything below it.
                events.fireTreeStructureChanged(myTree.getRoot());
            }
            else
            {
                events.fireTreeReplaced(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private class MyNodeListener implements PropertyChangeListener, NodeListener<Node>
    {
        private final Node node;
        private final WeakNodeListener weakNodeListener;
        private final List<WeakPropertyChangeListener> weakPropertyChangeListeners;
        private final MutableList<MyNodeListener> children;

        /**
         * Builds listeners for the whole subtree recursively, children first, so the recursion is
         * as deep as the subtree.
         */
        private MyNodeListener(Node<?,?> node)
        {
            //noinspection unchecked
            this.node = node;
            // An identity list, so child listeners are handled by position and reference rather
            // than by equals.
            this.children = new MutableIdentityArrayList<>("TreeModelAdapter.children");
            for (Node<?,?> child : node.getChildren())
                this.children.add(new MyNodeListener(child));
            this.weakNodeListener = WeakNodeListener.add(node, this);
            this.weakPropertyChangeListeners = new ArrayList<>(properties.length);
            Bean<? extends Node> bean = BeanHolder.create((Node)node);
            for (PropertyPath path : properties)
            {
                // A path applies only when its first property's observable type accepts this
                // node's class, so a path declared on one node class is skipped for unrelated node
                // classes.
                if (path.getProperties()[0].getObservableType().isAssignableFrom(node.getClass()))
                {
                    WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(
                            bean.getProperty(path.getPropertyType(), path.getProperties()), this);
                    // Kept so release can unregister it.
                    weakPropertyChangeListeners.add(listener);
                }
            }
        }

        /**
         * Unregisters this node and, depth first, every descendant; a released listener must not
         * be used again.
         */
        public void release()
        {
            this.weakNodeListener.unregister();
            for (MyNodeListener listener : children)
                listener.release();
            this.children.clear();
            for (WeakPropertyChangeListener listener : weakPropertyChangeListeners)
                listener.unregister();
            this.weakPropertyChangeListeners.clear();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            events.fireTreeNodesChanged(this.node);
        }

        @Override
        public void childAdded(Node parent, int index, Node childAdded)
        {
            MyNodeListener childListener = new MyNodeListener(childAdded);
            // Inserted at the node's own index, which keeps the listener list aligned with the
            // node's children.
            children.add(index, childListener);
            events.fireTreeNodesInserted(parent, index, childAdded);
            // Then reports the slot as changed and the new child's structure as changed, as moves
            // do.
            this.structureChanged(parent, new int[] { index });
        }

        @Override
        public void childReplaced(Node parent, int index, Node childAdded, Node childRemoved)
        {
            MyNodeListener newChildListener = new MyNodeListener(childAdded);
            // set returns the listener that was replaced, which is released so the old subtree
            // stops producing events.
            MyNodeListener oldChildListener = children.set(index, newChildListener);
            oldChildListener.release();
            events.fireTreeNodesChanged(parent, index, childAdded);
            events.fireTreeStructureChanged(childAdded);
        }

        @Override
        public void childMoved(Node parent, int sourceIndex, int destinationIndex)
        {
            // Moved first to stay aligned with the children; moving 5 to 2 reports indices 2 to 5,
            // every child that shifted.
            children.move(sourceIndex, destinationIndex);
            int firstIndex;
            int lastIndex;
            if (sourceIndex < destinationIndex)
            {
                firstIndex = sourceIndex;
                lastIndex = destinationIndex;
            }
            else
            {
                firstIndex = destinationIndex;
                lastIndex = sourceIndex;
            }
            // Inclusive range, so 2 to 5 gives count 4.
            int count = lastIndex - firstIndex + 1;
            int[] indices = new int[count];
            for (int index = 0; index < count; index++)
            {
                int childIndex = firstIndex + index;
                indices[index] = childIndex;
            }
            structureChanged(parent, indices);
        }

        private void structureChanged(Node parent, int[] indices)
        {
            events.fireTreeNodesChanged(parent, indices, null);
            for (int index : indices)
            {
                Node childNode = (Node)(parent.getChildren().get(index));
                events.fireTreeStructureChanged(childNode);
                // The node's expanded flag is switched off and back on after its structure event,
                // so it ends expanded but passes through both changes.
                if (childNode.isExpanded())
                {
                    childNode.setExpanded(false);
                    childNode.setExpanded(true);
                }
            }
        }

        @Override
        public void childRemoved(Node parent, int index, Node childRemoved)
        {
            // Removed at the same index and released before the event, so the removed subtree
            // produces no further events.
            MyNodeListener childListener = children.remove(index);
            childListener.release();
            events.fireTreeNodesRemoved(parent, index, childRemoved);
        }
    }

    /**
     * Observable set that forwards to the current tree's node set and fires that set's additions
     * and removals as its own.
     */
    private class MyNodeSet extends AbstractObservableSet<NodeType>
    {
        private final SetListener<NodeType> delegateSetListener = new SetListener<NodeType>()
        {
            @Override
            public void added(NodeType value)
            {
                fireAdded(value);
            }

            @Override
            public void removed(NodeType value)
            {
                fireRemoved(value);
            }
        };

        /**
         * Starts empty, so replaceSet can iterate it before any tree arrives.
         */
        private ObservableSet<NodeType> delegateSet = EmptySet.getInstance();
        private WeakSetListener<NodeType> weakListener = null;

        private MyNodeSet(String debugName)
        {
            super(debugName);
        }

        /**
         * Listeners see every old node removed and then every new node added, even nodes in both
         * sets: swapping {a, b} for {b, c} fires removed a, removed b, added b, added c. Removals
         * fire while delegateSet is still the old set, and the new listener is attached before the
         * additions.
         */
        public final void replaceSet(@Nullable ObservableSet<NodeType> delegate)
        {
            for (NodeType node : delegateSet)
                fireRemoved(node);

            if (weakListener != null)
            {
                weakListener.unregister();
                weakListener = null;
            }

            if (delegate == null)
            {
                this.delegateSet = EmptySet.getInstance();
            }
            else
            {
                this.delegateSet = delegate;
                weakListener = WeakSetListener.add(delegateSet, delegateSetListener);

                for (NodeType node : delegateSet)
                    fireAdded(node);
            }
        }

        @Override
        public int size() { return delegateSet.size(); }

        @Override
        public boolean contains(Object key) { return delegateSet.contains(key); }

        @Override
        public Iterator<NodeType> iterator() { return delegateSet.iterator(); }
    }
}
