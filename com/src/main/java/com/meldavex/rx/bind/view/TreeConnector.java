/*
 * Binds a JTree to a tree model adapter so that each node's expanded flag and the tree's expand
 * and collapse state follow each other. The JTree starts with no model. Whenever the adapter has a
 * root, the root listener installs the adapter as the model, then walks every node to apply its
 * flag and subscribe to its changes. A set listener does the same for each node added later. Tree
 * expansion events are written back into the nodes. Unbind sets a flag that makes the root and set
 * listeners ignore further events, and it installs default models.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.bind.view.tree.TreeModelAdapterListener;
import com.meldavex.rx.bind.view.tree.WeakTreeModelAdapterListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;

class TreeConnector extends ComponentConnector<JTree, Component<?>> {

    static TreeConnector connect(JTree jcomponent, Component<?> component, TreeModelAdapter treeModel, TreeSelectionModel selectionModel) {
        return new TreeConnector(jcomponent, component, treeModel, selectionModel);
    }

    /**
     * These fields hold strong references to the listeners given to the weak registration helpers.
     */
    private final MyTreeExpansionListener treeExpansionListener = new MyTreeExpansionListener();
    private final MySetListener nodeSetListener = new MySetListener();
    private final MyRootListener rootListener;
    private final MyNodeExpansionListener nodeExpansionListener;
    /**
     * Set by unbind and checked by the root and node-set listeners, so they stop changing the
     * JTree.
     */
    private boolean unbound;

    TreeConnector(JTree jcomponent, Component<?> component, TreeModelAdapter treeModel, TreeSelectionModel selectionModel) {
        super(jcomponent, component);
        @SuppressWarnings("unchecked")
        TreeModelAdapter<Node, Node<Node, Node>> typedTreeModel = (TreeModelAdapter<Node, Node<Node, Node>>) treeModel;
        rootListener = new MyRootListener(typedTreeModel);
        // The model is cleared first; the treeReplaced call below installs the adapter only if the
        // adapter has a root.
        jcomponent.setModel(null);

        jcomponent.addTreeExpansionListener(treeExpansionListener);
        nodeExpansionListener = new MyNodeExpansionListener(jcomponent);
        WeakSetListener.add(typedTreeModel.getNodes(), nodeSetListener);
        WeakTreeModelAdapterListener.add(treeModel, rootListener);
        // Replays the current root as a replacement, so the first setup follows the same path as
        // later ones; a null root leaves the model null.
        rootListener.treeReplaced(treeModel.getRoot() == null);

        jcomponent.setSelectionModel(selectionModel);
    }

    @Override
    public void unbind() {
        super.unbind();
        unbound = true;
        // A placeholder model with one empty root and a fresh selection model replace the bound
        // ones.
        jcomponent.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
        jcomponent.setSelectionModel(new DefaultTreeSelectionModel());
    }

    /**
     * Walks the subtree depth-first, applying each node's flag and then subscribing to its
     * EXPANDED changes. A parent is handled before its children, so each child's visibility check
     * sees the parent's state already applied.
     */
    private void visitNodes(@NotNull Node node) {
        setExpansionState(node);
        WeakPropertyChangeListener.add(node, Node.EXPANDED.getName(), nodeExpansionListener);
        for( Object child : node.getChildren() ) {
            visitNodes((Node)child);
        }
    }

    private void setExpansionState(Node node) {
        new ExpandCollapseNodeTask(jcomponent, node).run();
    }

    private static class ExpandCollapseNodeTask implements Runnable {

        private final JTree tree;
        private final Node node;

        private ExpandCollapseNodeTask(JTree tree, Node node) {
            this.tree = tree;
            this.node = node;
        }

        @Override
        public void run() {
            TreePath path = Bindings.constructPath(node);
            if( tree.getRowForPath(path) < 0 ) {
                // The node is not currently visible, so its expansion state is not applied.
                return;
            }

            // Remember collapsed ancestors, since expanding the path expands them too.

            List<Node> reapplyCollapsed = new LinkedList<>();
            // Climbs to the root and collects every ancestor whose flag says collapsed, nearest
            // first.
            for( Node parent = node.getParent(); parent != null; parent = parent.getParent() ) {
                if( !parent.isExpanded() ) {
                    reapplyCollapsed.add(parent);
                }
            }

            if( node.isExpanded() ) {
                tree.expandPath(path);
            }
            else {
                tree.collapsePath(path);
            }

            // Reapply collapsed condition
            for( Node collapseNode : reapplyCollapsed ) {
                // Only ancestors of a visible node get here. For example, if the JTree shows B
                // under A while A's flag is false, expanding B keeps A open, and this loop then
                // collapses A to match its flag.
                tree.collapsePath(Bindings.constructPath(collapseNode));
            }
        }
    }

    private static class MyNodeExpansionListener implements PropertyChangeListener {
        private final JTree tree;

        private MyNodeExpansionListener(JTree tree) {
            this.tree = tree;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The source is the node whose flag changed; the new value is unboxed as a Boolean.
            Node node = (Node)evt.getSource();
            if( (Boolean)evt.getNewValue() ) {
                tree.expandPath(Bindings.constructPath(node));
            } else {
                tree.collapsePath(Bindings.constructPath(node));
            }
        }
    }

    private static class MyTreeExpansionListener implements TreeExpansionListener {
        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            // The path's last component is cast to Node, so every component of the model's paths
            // must be a Node.
            Node node = (Node)event.getPath().getLastPathComponent();
            node.setExpanded(true);
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            Node node = (Node)event.getPath().getLastPathComponent();
            node.setExpanded(false);
        }
    }

    private class MyRootListener implements TreeModelAdapterListener {

        private final TreeModelAdapter<Node, Node<Node, Node>> treeModel;

        private MyRootListener(TreeModelAdapter<Node, Node<Node, Node>> treeModel) {
            this.treeModel = treeModel;
        }

        @Override
        public void treeReplaced(boolean isEmpty) {
            if( unbound ) {
                return;
            }
            // An empty tree removes the model rather than showing an empty root.
            if( isEmpty ) {
                jcomponent.setModel(null);
            }
            else {
                jcomponent.setModel(treeModel);
                // Flags are applied only after the adapter is the JTree's model, because the rows
                // of their paths are looked up in that model.
                visitNodes(treeModel.getRoot());
            }
        }
    }

    private class MySetListener implements SetListener<Node> {
        @Override
        public void added(Node value) {
            if( unbound ) {
                return;
            }
            // Only this node is handled here: its flag is applied and it gets an EXPANDED
            // listener, but its children are not visited.
            setExpansionState(value);
            WeakPropertyChangeListener.add(value, Node.EXPANDED.getName(), nodeExpansionListener);
        }

        @Override
        public void removed(Node value) {
        }
    }
}
