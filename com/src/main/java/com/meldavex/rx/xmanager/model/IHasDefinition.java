package com.meldavex.rx.xmanager.model;

/**
 * Callers must handle a null result for models that have no underlying element.
 */
public interface IHasDefinition {

    /**
     * Since some of our model classes contain an underlying element,
     * we can obtain that from this class as a helper.
     *
     * @return the underlying AbstractIdentifiableModel for this model or null
     *         if there isn't one.
     */
    AbstractIdentifiableModel getDefinition();

}
