package com.meldavex.rx.xmanager.model;

/**
 * Typed counterpart of IHasDefinition: the node returns its model as the given subtype.
 */
public interface HasDefinitionIdentifiableNode<DefinitionType extends AbstractIdentifiableModel> {

    /**
     * Each identifiable node that represents some underlying AbstractIdentifiableModel will return it in this
     * method.
     *
     * @return  the underlying {@link AbstractIdentifiableModel} represented by this node.
     *
     */
    public DefinitionType getDefinition();
}
