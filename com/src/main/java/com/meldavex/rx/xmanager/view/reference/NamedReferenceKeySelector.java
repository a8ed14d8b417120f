/*
 * Supplies each element's name as the text that key selection matches against; every element must
 * be a ModelReference.
 */
package com.meldavex.rx.xmanager.view.reference;

import com.meldavex.rx.guiutils.AbstractKeySelectionManager;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

public class NamedReferenceKeySelector extends AbstractKeySelectionManager {
    @Override
    public String elementToString(Object o) {
        return ((ModelReference) o).getName();
    }
}
