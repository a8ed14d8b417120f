/*
 * Creates a fresh definition through the base command, then selects and focuses the name field so
 * the user can type a name right away.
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

public class NewGenericDefinitionAndSelectNameCommand<DefinitionType extends AbstractIdentifiableModel, NodeType extends AbstractNamedIdentifiableNode & HasDefinitionIdentifiableNode<DefinitionType>> extends NewGenericDefinitionCommand<DefinitionType, NodeType> {
    private final NamedDefinitionPresentation namedDefinitionPresentation;

    public NewGenericDefinitionAndSelectNameCommand(Value<? extends ModelFactory<DefinitionType>> factory, Value<? extends MutableMap<UUID, DefinitionType>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode, Value<Boolean> enabled, NamedDefinitionPresentation namedDefinitionPresentation) {
        super(factory, definitions, rootNode, selectedNode, enabled);
        this.namedDefinitionPresentation = namedDefinitionPresentation;
    }

    @Override
    protected NodeType executeImpl() {
        // The base command builds the new definition, gives it a unique name, stores it and
        // selects it before the name field is touched.
        NodeType result = super.executeImpl();

        // A null presentation is allowed and only skips the focus step; the new node is returned
        // either way.
        if(namedDefinitionPresentation != null) {
            namedDefinitionPresentation.getFocusNameStrategy().selectAndFocusName();
        }

        return result;
    }
}
