/*
 * Reports a size of zero, so every index is out of range and each element or check-state access
 * throws IndexOutOfBoundsException naming the index.
 */
package com.meldavex.rx.guiutils.components;

import javax.swing.AbstractListModel;

/**
 * A check list model with no elements, for a check list that has no model bound to it.
 */
public class EmptyCheckListModel extends AbstractListModel implements CheckListModel
{
    @Override
    public int getSize()
    {
        // The size never changes, so this model has no list events to fire.
        return 0;
    }

    @Override
    public Object getElementAt(int index)
    {
        throw new IndexOutOfBoundsException("Empty check list model: " + index);  //NON-NLS
    }

    @Override
    public boolean isElementChecked(int index)
    {
        throw new IndexOutOfBoundsException("Empty check list model: " + index);  //NON-NLS
    }

    @Override
    public void setElementChecked(int index, boolean checked)
    {
        throw new IndexOutOfBoundsException("Empty check list model: " + index);  //NON-NLS
    }
}
