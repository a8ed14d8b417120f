/*
 * Makes a new definition by cloning the one behind the currently selected node, leaving naming,
 * storage and selection to the base command.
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

public class CloneGenericDefinitionCommand<DefinitionType extends AbstractIdentifiableModel, NodeType extends AbstractNamedIdentifiableNode & HasDefinitionIdentifiableNode<DefinitionType>> extends CreateGenericDefinitionCommand<DefinitionType, NodeType>{
    public CloneGenericDefinitionCommand(Value<? extends ModelFactory<DefinitionType>> factory, Value<? extends MutableMap<UUID, DefinitionType>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
        super(factory, definitions, rootNode, selectedNode, enabled);
    }

    @Override
    protected DefinitionType create() {
        // A selected node is required; with no selection, node.getDefinition() throws a
        // NullPointerException, and the enabled condition does not check for this.
        NodeType node = getSelectedNode();
        DefinitionType definition = node.getDefinition();

        // If the copy keeps its source's name, the base command replaces it with a name unique
        // among the root's children.
        return getFactory().clone(definition);
    }
}
