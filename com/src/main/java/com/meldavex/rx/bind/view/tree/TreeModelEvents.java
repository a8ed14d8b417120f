/*
 * Keeps the listeners of one tree model and turns node changes into Swing TreeModelEvents with
 * that model as source. Each event's path is built by walking parent links from the given node up
 * to the root, so nodes must already be linked when an event is fired. A second list of
 * TreeModelAdapterListeners receives only the treeReplaced notice, which standard
 * TreeModelListeners never see.
 */
package com.meldavex.rx.bind.view.tree;

import com.meldavex.rx.bind.model.tree.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * The listeners of one TreeModel, and the firing of its events with that model as the source. A node's path is
 * found by following its parents up to the root.
 */
public final class TreeModelEvents
{
    private final TreeModel source;
    /**
     * Both lists are copy-on-write, so listeners may register or unregister while an event is
     * being delivered.
     */
    private final List<TreeModelListener> treeModelListeners = new CopyOnWriteArrayList<>();
    private final List<TreeModelAdapterListener> adapterListeners = new CopyOnWriteArrayList<>();

    public TreeModelEvents(TreeModel source)
    {
        this.source = source;
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
        treeModelListeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        treeModelListeners.remove(listener);
    }

    public void addTreeModelAdapterListener(TreeModelAdapterListener listener)
    {
        adapterListeners.add(listener);
    }

    public void removeTreeModelAdapterListener(TreeModelAdapterListener listener)
    {
        adapterListeners.remove(listener);
    }

    private static TreePath getPath(Node<?, ?> node)
    {
        // Collected from the node upward and then reversed, so the path runs from the root down.
        // For a node C under B under the root A, the path is [A, B, C].
        List<Object> path = new ArrayList<>();
        for (Node<?, ?> n = node; n != null; n = n.getParent())
            path.add(n);
        Collections.reverse(path);
        return new TreePath(path.toArray());
    }

    /**
     * The root has no parent, so its event carries only its own path.
     */
    public void fireTreeNodesChanged(Node<?, ?> node)
    {
        Node<?, ?> parent = node.getParent();
        if (parent == null)
            fireTreeNodesChanged(new TreeModelEvent(source, getPath(node)));
        else
            fireTreeNodesChanged(parent, parent.getChildren().indexOf(node), node);
    }

    public void fireTreeNodesChanged(Node<?, ?> parent, int index, Node<?, ?> child)
    {
        fireTreeNodesChanged(new TreeModelEvent(source, getPath(parent), new int[] { index }, new Object[] { child }));
    }

    public void fireTreeNodesChanged(Node<?, ?> parent, int[] indices, @Nullable Object[] children)
    {
        // A null children array is passed on as it is, so the event then names only the parent
        // path and the indices.
        fireTreeNodesChanged(new TreeModelEvent(source, getPath(parent), indices, children));
    }

    private void fireTreeNodesChanged(TreeModelEvent event)
    {
        for (TreeModelListener listener : treeModelListeners)
            listener.treeNodesChanged(event);
    }

    public void fireTreeNodesInserted(Node<?, ?> parent, int index, Node<?, ?> child)
    {
        // The path ends at the parent, and the child and its index are named in the event, so the
        // child must already be at that index when this fires.
        TreeModelEvent event = new TreeModelEvent(source, getPath(parent), new int[] { index }, new Object[] { child });
        for (TreeModelListener listener : treeModelListeners)
            listener.treeNodesInserted(event);
    }

    public void fireTreeNodesRemoved(Node<?, ?> parent, int index, Node<?, ?> child)
    {
        // The removed child and the index it had are carried in the event itself, because the path
        // only reaches its former parent.
        TreeModelEvent event = new TreeModelEvent(source, getPath(parent), new int[] { index }, new Object[] { child });
        for (TreeModelListener listener : treeModelListeners)
            listener.treeNodesRemoved(event);
    }

    public void fireTreeStructureChanged(Node<?, ?> node)
    {
        // Tells listeners that anything below the node may have changed, so the event carries only
        // the node's path.
        TreeModelEvent event = new TreeModelEvent(source, getPath(node));
        for (TreeModelListener listener : treeModelListeners)
            listener.treeStructureChanged(event);
    }

    public void fireTreeReplaced(boolean isEmpty)
    {
        // Goes only to the adapter listeners; isEmpty is passed through as given.
        for (TreeModelAdapterListener listener : adapterListeners)
            listener.treeReplaced(isEmpty);
    }
}
