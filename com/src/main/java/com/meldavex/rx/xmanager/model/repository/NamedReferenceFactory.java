/*
 * Turns an identifiable model into a reference by passing only the model's id and name to the
 * shared `ReferenceMap`. The reference map decides whether that gives a new or an existing
 * reference. The result is cast to a `ModelReference` of this model type.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

/**
 * Factory to create named references from identifiable models.
 */
public class NamedReferenceFactory<ModelType extends AbstractIdentifiableModel> implements MirroredElementFactory<ModelType, ModelReference> {

	private final ReferenceMap references;

	public NamedReferenceFactory(ReferenceMap references) {
		this.references = references;
	}

	@Override
	public ModelReference<ModelType> create(ModelType element) {
		return (ModelReference<ModelType>)references.createReference(element.getId(), element.getName());
	}
}
