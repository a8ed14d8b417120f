/*
 * Base for commands that add a definition to a map and select the tree node that shows it.
 * Subclasses supply the definition through create(). executeImpl then gives it a name unique among
 * the root node's children, puts it in the definitions map under its id, finds the node for that
 * id beneath the root, and stores that node as the selection.
 */
package com.meldavex.rx.xmanager.present.command;

import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.HasDefinitionIdentifiableNode;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.present.NameFactory;

import java.util.UUID;

/**
 * Command that creates a generic definition.
 */
public abstract class CreateGenericDefinitionCommand<DefinitionType extends AbstractIdentifiableModel, NodeType extends AbstractNamedIdentifiableNode & HasDefinitionIdentifiableNode<DefinitionType>> extends AbstractResultCommand<NodeType> {
    private final Value<? extends ModelFactory<DefinitionType>> factory;
    private final Value<? extends MutableMap<UUID, DefinitionType>> definitions;
    private final Value<IdentifiableNode> rootNode;
    private final MutableValue<IdentifiableNode> selectedNode;

    public CreateGenericDefinitionCommand(Value<? extends ModelFactory<DefinitionType>> factory, Value<? extends MutableMap<UUID, DefinitionType>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
        // Enabled when the caller's flag holds and the factory, the definitions map and the root
        // node are all present; the selected node is not part of this check.
        super(Expression.and(enabled, Expression.isNotNull(factory), Expression.isNotNull(definitions), Expression.isNotNull(rootNode)));

        this.factory = factory;
        this.definitions = definitions;
        this.rootNode = rootNode;
        this.selectedNode = selectedNode;
    }

    @Override
    protected NodeType executeImpl() {
        DefinitionType definition = create();

        // Reads names from the root's children for the uniqueness check; every child must be an
        // AbstractNamedIdentifiableNode, or the cast throws.
        NameFactory.NameInspector inspector = new NameFactory.NameInspector() {
            @Override
            public String getName(Object obj) {
                return ((AbstractNamedIdentifiableNode)obj).getName();
            }
        };

        // Normalize the name.
        definition.setName(NameFactory.uniqueNameFromBasename(rootNode.getValue().getChildren(), inspector, definition.getName(), 0));

        definitions.getValue().put(definition.getId(), definition);

        // Lookup the node for the new definition and use it as the selected node.
        NodeType node = (NodeType)rootNode.getValue().getDescendant(definition.getId());

        selectedNode.setValue(node);

        return node;
    }

    protected ModelFactory<DefinitionType> getFactory() {
        return factory.getValue();
    }

    /**
     * Unchecked cast: the current selection is assumed to be of NodeType.
     */
    protected NodeType getSelectedNode() {
        return (NodeType)selectedNode.getValue();
    }

    /**
     * Supplies the definition to add; executeImpl calls it first, before naming and storage.
     */
    protected abstract DefinitionType create();
}
