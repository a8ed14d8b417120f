package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

/**
 * Adds the model-to-serialized direction. ModelSerializer alone only turns serialized data into
 * models.
 */
public interface MutableModelSerializer<ModelType extends AbstractIdentifiableModel, SerializedType extends Identifiable> extends ModelSerializer<ModelType, SerializedType>{
    /**
     * Creates a serialized object based on a core model object
     */
    SerializedType serialize(ModelType model);
}
