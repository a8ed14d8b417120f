/*
 * Serves as a MirroredElementFactory by returning the reference's current referent, so whatever
 * getReferent gives, null included, becomes the mirrored element.
 */
package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

/**
 * Create referents for given model references.
 */
public class ReferentFactory<Type extends AbstractIdentifiableModel> implements MirroredElementFactory<ModelReference<Type>,Type> {

    /**
     * {@inheritDoc}
     */
    @Override
    public Type create(final ModelReference<Type> element) {
        return element.getReferent();
    }
}
