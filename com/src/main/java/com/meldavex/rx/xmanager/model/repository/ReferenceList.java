package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

/**
 * Read-only view of a list of {@link ModelReference}s, each of which references
 * an instance of {@code Type}.
 */
public interface ReferenceList<Type extends AbstractIdentifiableModel> extends ObservableList<ModelReference<Type>> {
}
