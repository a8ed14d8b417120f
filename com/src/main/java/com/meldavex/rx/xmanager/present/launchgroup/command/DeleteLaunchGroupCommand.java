/*
 * Deletes the selected launch-group template node by setting its definition's deleted flag, after
 * choosing a sibling as the new selection. The static enabled() helper builds a live expression
 * over the selection once, in the constructor, and that expression gates execution. This is why
 * executeImpl can cast the selection to a template node without checking it first.
 */
package com.meldavex.rx.xmanager.present.launchgroup.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

/**
 * Command which deletes the currently selected launch group.
 */
public class DeleteLaunchGroupCommand extends AbstractVoidCommand {
    /**
     * Chains the selection through a bean cast and then its DEFINITION property, so each step
     * follows later changes of selection; a non-template selection makes the definition null and
     * disables the command.
     */
    private static Value<Boolean> enabled(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {

        Bean<LaunchGroupTemplateNode> definitionNode =
                Expression.castBean(
                        LaunchGroupTemplateNode.class,
                        selectedNode);
        Bean<LaunchGroupDefinition> definition =
                definitionNode.getBeanProperty(LaunchGroupTemplateNode.DEFINITION);

        //Delete is enabled when the selected node is a LaunchGroupDefinition which is not read only and not currently deleted.
        Value<Boolean> readOnly = definition.getProperty(LaunchGroupDefinition.READONLY);
        Value<Boolean> deleted = definition.getProperty(LaunchGroupDefinition.DELETED);


        // Combines the caller's flag with the selection-derived conditions; every one must hold.
        return Expression.and(enabled,
                Expression.isNotNull(definition),
                Expression.not(readOnly),
                Expression.not(deleted));
    }

    private final MutableValue<IdentifiableNode> selectedNode;

    /**
     * Construct a new command.
     * @param selectedNode Value representing the selected node in the panel.
     * @param enabled Value indicating whether or not the command is enabled.
     */
    public DeleteLaunchGroupCommand(
                                     MutableBean<IdentifiableNode> selectedNode,
                                     final Value<Boolean> enabled) {
        super(enabled(selectedNode, enabled));
        this.selectedNode = selectedNode;
    }

    @Override
    public void executeImpl() {

        IdentifiableNode<?, ?> node = selectedNode.getValue();

        // A node without a parent leaves newSelection null, so no neighbour is chosen.
        IdentifiableNode<?, ?> parent = (IdentifiableNode) node.getParent();
        IdentifiableNode<?, ?> newSelection = null;
        if (parent != null) {
            ObservableList<? extends IdentifiableNode> siblings =
                    (ObservableList<? extends IdentifiableNode>) parent.getChildren();

            final int index = siblings.indexOf(node);
            // Prefers the next sibling, or else the previous one: with 3 siblings, index 0 gives 1
            // and index 2 gives 1; a lone sibling at index 0 gives -1, so nothing is picked.
            int newIndex = siblings.size() - 1 > index ? index + 1 : index - 1;

            if (newIndex >= 0) {
                newSelection = siblings.get(newIndex);
            }
        }

        // Re-reads the selection and casts it, relying on the enable expression having confirmed
        // it is a template node.
        final LaunchGroupTemplateNode oldSelection = (LaunchGroupTemplateNode) selectedNode.getValue();
        oldSelection.getDefinition().setDeleted(true);
        if (selectedNode.getValue() != oldSelection) {
            selectedNode.setValue(newSelection);
        }
    }
}
