package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

/**
 * Serializer that can be used to convert a core model class to its serialized implementation.
 */
public interface ModelSerializer<ModelType extends AbstractIdentifiableModel, SerializedType extends Identifiable> {
    /**
     * @return Type of the serialized instance that this serializer can handle.  Instances of this can be in CAS or the .spr file.
     */
    Class<SerializedType> getSerializedType();

    /**
     * @return Type of the core class that is managed in the model.
     */
    Class<ModelType> getModelType();
    
    /**
     * Converts a serialized type to a new core model class instance.
     * 
     * @param serialized Serialized data for the model.
     * @return Instance of the core model class.
     */
    ModelType deserialize(SerializedType serialized);
    
    /**
     * Converts a serialized type to the core model class instance.
     * @param serialized Serialized data for the model.
     * @param model Model instance to overwrite with the serialized data.
     */
    void deserialize(SerializedType serialized, ModelType model);
}
