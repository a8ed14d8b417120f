/*
 * Deletes the selected client template's definition by marking it deleted. If the selection moved
 * as a result, it then selects a neighbouring sibling. The enabled rule means executeImpl can
 * assume the selection is a template node.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

public class DeleteClientCommand2 extends AbstractVoidCommand {
	private final MutableValue<IdentifiableNode> selectedNode;

	/**
	 * All four terms must hold: the outer flag, a definition behind the selection, not read-only
	 * and not already deleted.
	 */
	private static Value<Boolean> enabled(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
		Bean<XClientTemplateNode> definitionNode = Expression.castBean(XClientTemplateNode.class, selectedNode);
		Bean<ClientDefinition> definition = definitionNode.getBeanProperty(XClientTemplateNode.DEFINITION);
		Value<Boolean> readOnly = definition.getProperty(ClientDefinition.READONLY);
		Value<Boolean> deleted = definition.getProperty(ClientDefinition.DELETED);
		return Expression.and(enabled, Expression.isNotNull(definition), Expression.not(readOnly), Expression.not(deleted));
	}

	public DeleteClientCommand2(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
		super(enabled(selectedNode, enabled));
		this.selectedNode = selectedNode;
	}

	@Override
	public void executeImpl() {
		IdentifiableNode node = selectedNode.getValue();
		// The neighbour is picked before the deletion, from the sibling list as it stands at that
		// point.
		IdentifiableNode parent = (IdentifiableNode) node.getParent();
		IdentifiableNode newSelection = null;

		if (parent != null) {
			ObservableList<? extends IdentifiableNode> siblings = (ObservableList<? extends IdentifiableNode>) parent.getChildren();
			int index = siblings.indexOf(node);
			// Prefers the next sibling and falls back to the previous one. With three siblings,
			// index 1 gives 2 and index 2 gives 1. An only child gives -1, which leaves
			// newSelection null.
			int newIndex = siblings.size() - 1 > index ? index + 1 : index - 1;
			if (newIndex >= 0) {
				newSelection = siblings.get(newIndex);
			}
		}

		// Save the current selection for comparison below.
		XClientTemplateNode oldSelection = (XClientTemplateNode) selectedNode.getValue();

		// Deletion only sets a flag on the definition; this method does not remove the node from
		// its parent.
		oldSelection.getDefinition().setDeleted(true);

		// If the deletion already moved the selection as a side effect,
		// replace it with the neighbouring sibling.
		if (selectedNode.getValue() != oldSelection) {
			selectedNode.setValue(newSelection);
		}
	}
}
