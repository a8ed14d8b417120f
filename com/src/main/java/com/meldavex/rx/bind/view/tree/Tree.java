/*
 * Extends JTree with three additions: a per-node popup menu built by a TreePopupFactory on the
 * platform's popup trigger, a model listener that re-applies the selection when a changed child
 * lies on the selected path, and a bound selection model. setSelectionModel records the bound
 * model, and setModel re-applies it each time. While the tree has no model, JTree's shared empty
 * selection model is installed instead, and the bound model returns once a model is set again.
 */
package com.meldavex.rx.bind.view.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Tree extends JTree
{
    private TreePopupFactory popupFactory;

    private final MouseListener mouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // The trigger is checked on both press and release because platforms differ in which
            // of the two events carries it.
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }


        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }

        private void showPopup(MouseEvent e)
        {
            if (popupFactory != null)
            {
                int row = getRowForLocation(e.getX(), e.getY());
                // Only a click on a real row opens a menu; empty space below the rows gives -1.
                if (row != -1)
                {
                    TreePath path = getPathForLocation(e.getX(), e.getY());
                    assert path != null;
                    // The clicked node is selected before the menu is built, so menu actions work
                    // on that node.
                    setSelectionPath(path);
                    JPopupMenu popup = popupFactory.create(path.getLastPathComponent());
                    // A null menu from the factory means no menu for this node.
                    if (popup != null)
                        popup.show(Tree.this, e.getX(), e.getY());
                }
            }
        }
    };

    private final TreeModelListener modelListener = new TreeModelListener()
    {
        @Override
        public void treeNodesChanged(TreeModelEvent e)
        {
            TreePath pathChanged = e.getTreePath();
            TreePath pathSelected = getSelectionPath();
            // The event's path, the selection and the child indices can each be null, in which
            // case nothing is done.
            if (pathChanged != null && pathSelected != null && e.getChildIndices() != null)
            {
                for (int index : e.getChildIndices())
                {
                    Object child = getModel().getChild(pathChanged.getLastPathComponent(), index);
                    // Matches when a changed child is anywhere on the selected path; with
                    // selection root/a/b and child a of root changed, the same path is set again
                    // and the tree repainted, stopping at the first match.
                    if (Arrays.asList(pathSelected.getPath()).contains(child))
                    {
                        getSelectionModel().setSelectionPath(pathSelected);
                        Tree.this.repaint();
                        return;
                    }
                }
            }
        }


        @Override
        public void treeNodesInserted(TreeModelEvent e)
        {
        }


        @Override
        public void treeNodesRemoved(TreeModelEvent e)
        {
        }


        @Override
        public void treeStructureChanged(TreeModelEvent e)
        {
        }
    };

    /**
     * The selection model last passed to setSelectionModel; being transient it is not serialized,
     * and readObject resets it to null.
     */
    protected transient TreeSelectionModel boundSelectionModel;

    public Tree()
    {
        addMouseListener(mouseListener);
        // While this is null, applyBoundSelectionModel leaves JTree's own selection model in
        // place.
        boundSelectionModel = null;
        // Fixed row height of 18 pixels instead of a height computed by the look and feel.
        setRowHeight(18);
    }

    @Override
    public void setSelectionModel(TreeSelectionModel selectionModel)
    {
        boundSelectionModel = selectionModel;
        super.setSelectionModel(selectionModel);
    }

    @Override
    public void setModel(TreeModel newModel)
    {
        // The listener moves from the old model to the new one, so only the current model's events
        // reach it.
        TreeModel oldModel = getModel();
        if (oldModel != null)
            oldModel.removeTreeModelListener(modelListener);
        super.setModel(newModel);
        if (newModel != null)
            newModel.addTreeModelListener(modelListener);
        // Runs after every model change: with no model the empty selection model goes in,
        // otherwise the bound one is restored.
        applyBoundSelectionModel();
    }

    private void applyBoundSelectionModel()
    {
        if (boundSelectionModel != null)
        {
            TreeSelectionModel baseSelectionModel =
                    getModel() == null ? JTree.EmptySelectionModel.sharedInstance() : boundSelectionModel;
            // Skips re-installing the instance that is already set.
            if (super.getSelectionModel() != baseSelectionModel)
                super.setSelectionModel(baseSelectionModel);
        }
    }

    public void setPopupFactory(TreePopupFactory popupFactory)
    {
        this.popupFactory = popupFactory;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        boundSelectionModel = null;
    }

}
