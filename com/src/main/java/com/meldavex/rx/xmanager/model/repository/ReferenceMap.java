/*
 * Observable map from `UUID` to `NamedReference` that can also create references, either from an
 * id and name or from a `DefinitionRefElement`.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.xmanager.model.reference.NamedReference;

import java.util.UUID;

public interface ReferenceMap extends ObservableMap<UUID, NamedReference> {
	NamedReference createReference(UUID id, String name);

	NamedReference createReference(final DefinitionRefElement element);
}
