/*
 * Lets keyboard type-ahead in a combo box match the translated enum text instead of the constant's
 * own name.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.guiutils.AbstractKeySelectionManager;

public class EnumStringsKeySelector extends AbstractKeySelectionManager {
    private final EnumStrings enumStrings;

    public EnumStringsKeySelector(EnumStrings strings) {
        enumStrings = strings;
    }

    /* (non-Javadoc)
    * @see com.meldavex.rx.guiutils.AbstractKeySelectionManager#elementToString(java.lang.Object)
    */
    @Override
    public String elementToString(Object element) {
        return enumStrings.getString((Enum)element);
    }
}
