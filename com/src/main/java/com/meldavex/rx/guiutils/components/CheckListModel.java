/*
 * List model that also stores and changes a checked flag for each index.
 */
package com.meldavex.rx.guiutils.components;

import javax.swing.ListModel;

public interface CheckListModel extends ListModel
{
    public boolean isElementChecked(int index);

    public void setElementChecked(int index, boolean checked);
}
