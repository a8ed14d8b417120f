/*
 * Keeps a tree's selected path and selected node in step, and moves the selection when the tree
 * changes. The path holder and the node holder each have a listener that recomputes the other one.
 * The updatingSelection counter stops these listeners from echoing back and forth, and setPath and
 * setNode raise it so they can write both holders themselves. A change of root clears the
 * selection. Removing the selected node, or the node deselected just before, selects a child of
 * the nearest surviving ancestor at the same index, or that ancestor itself. All four listeners
 * are registered in the constructor through the WeakPropertyChangeListener and WeakSetListener
 * helpers.
 */
package com.meldavex.rx.bind.presentation.tree;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.tree.IndirectObservableTree;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({ "unused", "BooleanMethodIsAlwaysInverted" })
public class TreeSelection<NodeType extends Node>
    {

    public static <NodeType extends Node> TreeSelection<NodeType> create(ObservableTree<NodeType> tree)
        {
        return new TreeSelection<>(tree);
        }

    public static <NodeType extends Node, TreeType extends ObservableTree<NodeType>> TreeSelection<NodeType> create(
            Bean<TreeType> tree)
        {
        // Adapts the bean-held tree into an ObservableTree through IndirectObservableTree.create.
        return new TreeSelection<>(IndirectObservableTree.create(tree));
        }

    public static <NodeType extends Node, TreeType extends ObservableTree<NodeType>> TreeSelection<NodeType> create(
            Bean<TreeType> tree, MutableValue<TreePath> selectedPath)
        {
        return new TreeSelection<>(IndirectObservableTree.create(tree), selectedPath);
        }

    private final ObservableTree<NodeType> tree;

    private final PropertyChangeListener rootListener = new RootPropertyListener();

    private final SetListener<NodeType> nodeSetListener = new NodeSetListener();

    private final MutableValue<TreePath> selectedPath;

    private final PropertyChangeListener selectedPathListener = new SelectedPathListener();

    private final ValueHolder<NodeType> selectedNode = ValueHolder.create((NodeType)null);

    private final PropertyChangeListener selectedNodeListener = new SelectedNodeListener();

    // Index of the selected node among its parent's children. It is -1 when nothing is selected or
    // the node has no parent.
    private int selectedNodeIndex = -1;

    // A counter rather than a flag, so nested updates each add and remove one. While it is above
    // zero, both sync listeners skip their syncing.
    private int updatingSelection;

    // The node that was selected just before the selection became null, or null after any other
    // change. removed() uses it when the selection was already cleared.
    private NodeType lastSelection;

    // The value selectedNodeIndex had before the latest node change, paired with lastSelection.
    private int lastSelectionIndex;

    private TreeSelection(ObservableTree<NodeType> tree)
        {
        this(tree, ValueHolder.create(TreePath.class));
        }

    private TreeSelection(ObservableTree<NodeType> tree, MutableValue<TreePath> selectedPath)
        {
        this.tree = tree;
        this.selectedPath = selectedPath;

        WeakPropertyChangeListener.add(tree, ObservableTree.ROOT.getName(), rootListener);
        WeakSetListener.add(tree.getNodes(), nodeSetListener);
        WeakPropertyChangeListener.add(selectedPath, selectedPathListener);
        WeakPropertyChangeListener.add(selectedNode, selectedNodeListener);
        }

    public ObservableTree<NodeType> getTree()
        {
        return tree;
        }

    public TreePath getPath()
        {
        return selectedPath.getValue();
        }

    public void setPath(TreePath path)
        {
        // Raising the counter makes both holder listeners skip syncing while this method writes
        // both holders itself.
        updatingSelection++;
        try
            {
            selectedPath.setValue(path);
            // Each path's last component is taken to be a NodeType. A null path clears the node as
            // well.
            @SuppressWarnings("unchecked") NodeType node = path != null ? (NodeType)path.getLastPathComponent() : null;
            selectedNode.setValue(node);
            } finally
            {
            updatingSelection--;
            }
        }

    public MutableValue<TreePath> getPathHolder()
        {
        return selectedPath;
        }

    public NodeType getNode()
        {
        return selectedNode.getValue();
        }

    public void setNode(@Nullable NodeType node)
        {
        updatingSelection++;
        try
            {
            TreePath path = node != null ? getTreePath(node) : null;

            selectedPath.setValue(path);
            selectedNode.setValue(node);
            } finally
            {
            updatingSelection--;
            }
        }

    public MutableValue<NodeType> getNodeHolder()
        {
        return selectedNode;
        }

    private TreePath getTreePath(Node node)
        {
        // Starting at depth 1 puts the node itself in the last slot of the array.
        return new TreePath(getTreePath(node, 1));
        }

    // Recurses up to the root first and allocates the array there, once the full depth is known.
    // Each level then fills its own slot on the way back down.
    private Object[] getTreePath(Node node, int depth)
        {
        Object[] path;

        if (node.getParent() == null)
            {
            path = new Object[depth];
            } else
            {
            path = getTreePath(node.getParent(), depth + 1);
            }

        // With root R, child A and grandchild B: B gets depth 1, A depth 2, and R has no parent so
        // it allocates length 3. R writes index 0, A index 1 and B index 2.
        path[path.length - depth] = node;

        return path;
        }

    // Ensure treeSelection is cleared if the root is changed (we don't know what paths are still valid)
    // Note: This should come before any other listeners, since they assume selectedNode is valid for the set of nodes

    private class RootPropertyListener
        implements PropertyChangeListener
        {

        public void propertyChange(PropertyChangeEvent evt)
            {
            // Clearing through setNode resets both holders together, so no listener recomputes
            // anything from a stale path.
            setNode(null);
            }

        }

    // Update selectedNode whenever selectedPath is changed

    private class SelectedPathListener
        implements PropertyChangeListener
        {

        public void propertyChange(PropertyChangeEvent evt)
            {
            // Does nothing while setPath, setNode or the node listener is writing, which prevents
            // a loop between the two listeners.
            if (updatingSelection == 0)
                {
                TreePath path = (TreePath)evt.getNewValue();

                @SuppressWarnings("unchecked") NodeType node = path != null ? (NodeType)path.getLastPathComponent() : null;

                updatingSelection++;
                try
                    {
                    selectedNode.setValue(node);
                    } finally
                    {
                    updatingSelection--;
                    }
                }
            }

        }

    // Update selectedPath whenever selectedNode is changed

    private class SelectedNodeListener
        implements PropertyChangeListener
        {

        public void propertyChange(PropertyChangeEvent evt)
            {
            if (updatingSelection == 0)
                {
                @SuppressWarnings("unchecked") NodeType node = (NodeType)evt.getNewValue();
                TreePath path = node != null ? getTreePath(node) : null;

                updatingSelection++;
                try
                    {
                    selectedPath.setValue(path);
                    } finally
                    {
                    updatingSelection--;
                    }
                }

            // This bookkeeping runs on every node change, including those made inside setPath or
            // setNode, so the index tracking stays current.
            if (evt.getNewValue() == null)
                {
                lastSelection = (NodeType)evt.getOldValue();
                } else
                {
                lastSelection = null;
                }

            // Recomputes the new node's position under its parent. A null node or a root node
            // leaves -1.
            lastSelectionIndex = selectedNodeIndex;

            selectedNodeIndex = -1;
            Node node = (Node)evt.getNewValue();
            if (node != null)
                {
                Node parent = node.getParent();
                if (parent != null)
                    {
                    selectedNodeIndex = parent.getChildren().indexOf(node);
                    }
                }
            }

        }

    private class NodeSetListener
        implements SetListener<NodeType>
        {

        public void added(NodeType value)
            {
            // Nothing
            }

        public void removed(NodeType value)
            {
            // Acts when the removed node is the current selection. It also acts when nothing is
            // selected and the removed node was the one last deselected.
            if (selectedNode.getValue() == value || selectedNode.getValue() == null && lastSelection == value)
                {
                // See if a sibling or ancestor should become the new selection

                NodeType select = (NodeType)value.getParent();

                // Takes the index that belongs to whichever of the two cases matched.
                int selectIndex = selectedNode.getValue() == value ? selectedNodeIndex : lastSelectionIndex;

                // This loop selects a child of, or else the nearest ancestor that is still in the tree

                while (select != null)
                    {
                    // Only a node still in the tree's node set may be selected. Otherwise the loop
                    // climbs one level.
                    if (tree.getNodes().contains(select))
                        {
                        if (selectIndex != -1 && !select.getChildren().isEmpty())
                            {
                            // Clamps to the last remaining child. For example, index 3 with 2
                            // children left selects index 1.
                            selectIndex = Math.min(selectIndex, select.getChildren().size() - 1);

                            // When no update is in progress, SelectedNodeListener then rebuilds
                            // the matching path.
                            selectedNode.setValue((NodeType)select.getChildren().get(selectIndex));
                            return;
                            }

                        Node parent = select.getParent();
                        if (parent != null)
                            {
                            // The listener fired by the next line copies this preset into
                            // lastSelectionIndex, then recomputes selectedNodeIndex.
                            selectedNodeIndex = Math.min(parent.getChildren().indexOf(select), parent.getChildren().size() - 1);
                            }

                        selectedNode.setValue(select);
                        return;
                        }

                    select = (NodeType)select.getParent();
                    // Above the first level the old index no longer applies, so a higher ancestor
                    // is selected itself rather than one of its children.
                    selectIndex = -1;
                    }
                }
            }

        }

    }
