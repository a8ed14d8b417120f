/*
 * When the list's contents are replaced, this selection tries to keep the same color chosen by
 * matching its name in the new contents. If no entry in the new list has that name, the selection
 * stays wherever the base class put it.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.list.AbstractListSelection;
import com.meldavex.rx.xmanager.model.color.ColorEntry;

import java.util.List;

final class ColorEntryListSelection extends AbstractListSelection<ColorEntry>
{
    public static ColorEntryListSelection create(ObservableList<ColorEntry> list)
    {
        return new ColorEntryListSelection(list);
    }

    /**
     * Set only while something is selected, so a name survives a replacement that happens while
     * nothing is selected.
     */
    private String lastColorNameSelected;

    private ColorEntryListSelection(ObservableList<ColorEntry> list)
    {
        super(list);
    }

    @Override
    protected void replaced(List<ColorEntry> elementsAdded, List<ColorEntry> elementsRemoved)
    {
        // Read before super.replaced runs, because the base class may change the selection.
        ColorEntry selection = getValue();
        if (selection != null)
            lastColorNameSelected = selection.getName();
        super.replaced(elementsAdded, elementsRemoved);
        // Restore the selection by name after the list contents were replaced
        if (lastColorNameSelected != null)
        {
            // Linear scan where the first match wins: if "Red" was selected and the new list is
            // [Blue, Red], index 1 is selected.
            for (int i=0;i<getList().size();i++)
            {
                if (getList().get(i).getName().equals(lastColorNameSelected))
                {
                    getSelectedIndex().setValue(i);
                    return;
                }
            }
        }
    }
}
