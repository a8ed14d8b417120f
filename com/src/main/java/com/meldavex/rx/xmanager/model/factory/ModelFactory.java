/*
 * Declares the create and clone operations that a model factory provides.
 */
package com.meldavex.rx.xmanager.model.factory;

public interface ModelFactory<ModelType> {

    ModelType create();

    ModelType clone(ModelType object);
}
