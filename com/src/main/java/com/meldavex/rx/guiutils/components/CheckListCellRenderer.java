/*
 * Renderer contract that also reports whether a cell-relative point hits its checkbox.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Point;

import javax.swing.ListCellRenderer;

public interface CheckListCellRenderer extends ListCellRenderer
{
    public boolean isPointInCheckBox(Point point);
}
