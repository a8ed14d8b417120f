/*
 * Two-step removal contract: first resolve definition IDs to definition objects, then remove
 * exactly those objects.
 */
package com.meldavex.rx.xmanager.present;

import java.util.List;

public interface IDefinitionRemover {
    List<Object> getDefinitionsToRemove(List<String> definitionIDs);

    void removeDefinitions (List<Object> definitions);
}
