/*
 * Marks the definition behind the selected XDMCP template node as deleted, and can then move the
 * selection to a neighbouring sibling. A static helper builds the enable expression. It casts the
 * selected node to XDMCPTemplateNode, takes its definition bean, and reads that definition's
 * READONLY and DELETED flags. The command is therefore available only for a non-null definition
 * that is writable and not yet deleted, while enabled holds.
 */
package com.meldavex.rx.xmanager.present.xdmcp.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;

/**
 * Implements command to delete an XDMCP definition.
 */
public class DeleteXDMCPCommand extends AbstractVoidCommand {

    private final MutableValue<IdentifiableNode> selectedNode;

    private static Value<Boolean> enabled(
        final MutableBean<IdentifiableNode> selectedNode,
        final Value<Boolean> enabled) {

        final Bean<XDMCPTemplateNode> definitionNode = Expression.<IdentifiableNode, XDMCPTemplateNode>castBean(
            XDMCPTemplateNode.class, selectedNode);

        final Bean<XDMCPDefinition> definition = definitionNode.<XDMCPDefinition>getBeanProperty(XDMCPTemplateNode.DEFINITION);
        final Value<Boolean> readOnly = definition.getProperty(XDMCPDefinition.READONLY);
        final Value<Boolean> deleted = definition.getProperty(XDMCPDefinition.DELETED);

        return Expression.and(
            enabled,
            Expression.isNotNull(definition),
            Expression.not(readOnly),
            Expression.not(deleted));
    }

    /**
     * Constructor.
     *
     * @param selectedNode the selected node.
     * @param enabled the command is enabled when this is true
     */
    public DeleteXDMCPCommand(
        final MutableBean<IdentifiableNode> selectedNode,
        final Value<Boolean> enabled) {

        super(enabled(selectedNode, enabled));
        this.selectedNode = selectedNode;
    }

    @Override
    public void executeImpl() {
        // The replacement is chosen before deleting, while the node is still among its parent's
        // children; a node without a parent gets a null replacement.
        final IdentifiableNode<?, ?> node = selectedNode.getValue();
        final IdentifiableNode<?, ?> parent = node.getParent();
        IdentifiableNode<?, ?> newSelection = null;
        if (parent != null) {
            final ObservableList<? extends IdentifiableNode> siblings = parent.getChildren();
            final int index = siblings.indexOf(node);
            // Prefers the next sibling, otherwise the previous one. With 4 siblings, index 1 gives
            // 2 and index 3, the last, gives 2. A lone child gives -1, so there is no replacement.
            final int newIndex = siblings.size() - 1 > index ?
                                 index + 1 : index - 1;

            if (newIndex >= 0) {
                newSelection = siblings.get(newIndex);
            }
        }
        
        // The selection is read again and cast; the enable expression required it to be a template
        // node with a non-null definition.
        final XDMCPTemplateNode oldSelection = (XDMCPTemplateNode)selectedNode.getValue();
        oldSelection.getDefinition().setDeleted(true);

        // only set the new selection if deleting changed the selection
        if (selectedNode.getValue() != oldSelection) {
            // When the selection still points at the deleted node it is left alone; newSelection
            // may be null here, which clears the selection.
            selectedNode.setValue(newSelection);
        }
    }

}
