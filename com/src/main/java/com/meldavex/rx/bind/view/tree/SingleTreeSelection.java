/*
 * Keeps a Swing tree selection model in single-selection mode and mirrors it both ways with the
 * path value that a TreeSelection exposes. Selection changes made through this model write the
 * first path to the holder and then update Swing's own state. Changes made to the holder from
 * elsewhere arrive through the holder listener and are applied with setSelectionPath. The updating
 * counter marks when this model is itself writing the holder, so the listener skips that echo and
 * the two sides never call each other in a loop.
 */
package com.meldavex.rx.bind.view.tree;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.tree.TreeSelection;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class SingleTreeSelection extends DefaultTreeSelectionModel
{
    /**
     * The shared path value; null stands for no selection.
     */
    private final MutableValue<TreePath> selectionHolder;
    /**
     * Kept in a field so the listener object stays reachable from this model for as long as the
     * model lives, however the registration below holds it.
     */
    private final SelectionHolderListener selectionHolderListener = new SelectionHolderListener();
    /**
     * Nesting depth of this model's own writes to the holder; while it is above zero, holder
     * events are ignored.
     */
    private int updating = 0;

    public SingleTreeSelection(TreeSelection<?> nodeSelection)
    {
        selectionHolder = nodeSelection.getPathHolder();
        WeakPropertyChangeListener.add(selectionHolder, selectionHolderListener);
        setSelectionMode(SINGLE_TREE_SELECTION);
        // DefaultTreeSelectionModel.setSelectionPath goes through setSelectionPaths below, so the
        // initial path is written back to the holder with updating raised and causes no echo.
        setSelectionPath(selectionHolder.getValue());
    }

    @Override
    public void setSelectionMode(int mode)
    {
        // Any other mode throws, so Swing never holds more paths than the single path the holder
        // can store.
        if (mode != SINGLE_TREE_SELECTION)
            throw new IllegalArgumentException("Only single selection is supported");
        super.setSelectionMode(mode);
    }
    
    @Override
    public void setSelectionPaths(TreePath[] paths)
    {
        updating++;
        try
        {
            // A null or empty array clears the holder; for {a, b} only a is stored.
            TreePath path = paths != null && paths.length > 0 ? paths[0] : null;
            // The holder is written before Swing's state while updating is raised, so the holder's
            // change event does not re-enter setSelectionPath.
            selectionHolder.setValue(path);
            super.setSelectionPaths(paths);
        }
        finally
        {
            // Lowered in finally so a throwing holder or superclass does not leave holder events
            // muted for good.
            updating--;
        }
    }
    
    @Override
    public void removeSelectionPaths(TreePath[] paths)
    {
        updating++;
        try
        {
            // The holder is cleared only when the removed paths include the held one; removing any
            // other path leaves it as it is.
            TreePath selectionTreePath = selectionHolder.getValue();
            if (selectionTreePath != null)
            {
                for (TreePath path : paths)
                {
                    if (path.equals(selectionTreePath))
                    {
                        selectionHolder.setValue(null);
                        break;
                    }
                }
            }
            super.removeSelectionPaths(paths);
        }
        finally
        {
            updating--;
        }
    }
    
    @Override
    public void clearSelection()
    {
        updating++;
        try
        {
            // Cleared first, with updating raised, for the same reason as in setSelectionPaths.
            selectionHolder.setValue(null);
            super.clearSelection();
        }
        finally
        {
            updating--;
        }
    }
    
    private class SelectionHolderListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only changes made outside this model reach here; a null new value clears the Swing
            // selection.
            if (updating == 0)
            {
                TreePath path = (TreePath)evt.getNewValue();
                setSelectionPath(path);
            }
        }
    }
    
}
