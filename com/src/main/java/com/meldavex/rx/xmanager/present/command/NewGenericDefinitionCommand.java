/*
 * Adds a brand-new definition built by the factory, relying on the base command for a unique name,
 * storage in the map and selection of its node.
 */
package com.meldavex.rx.xmanager.present.command;

import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.HasDefinitionIdentifiableNode;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.UUID;

/**
 * Command that creates a generic definition.
 */
public class NewGenericDefinitionCommand<DefinitionType extends AbstractIdentifiableModel, NodeType extends AbstractNamedIdentifiableNode & HasDefinitionIdentifiableNode<DefinitionType>> extends CreateGenericDefinitionCommand<DefinitionType, NodeType> {
    public NewGenericDefinitionCommand(Value<? extends ModelFactory<DefinitionType>> factory, Value<? extends MutableMap<UUID, DefinitionType>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
        super(factory, definitions, rootNode, selectedNode, enabled);
    }

    @Override
    protected DefinitionType create() {
        // Whatever name the factory gives becomes the basename for the uniqueness check; if a
        // child of the root already has it, the base command picks another.
        return getFactory().create();
    }
}
