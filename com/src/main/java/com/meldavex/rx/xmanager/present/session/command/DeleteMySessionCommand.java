/*
 * Marks the selected template node's session definition as deleted and moves the selection to a
 * neighbouring node. The static enabled helper follows the selected node to its definition and its
 * read-only and deleted flags. executeImpl picks the replacement before setting the flag, because
 * the node may be removed from its parent once the definition is deleted.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;

public class DeleteMySessionCommand extends AbstractVoidCommand {
	private final MutableValue<IdentifiableNode> selectedNode;

	/**
	 * The isNotNull(definition) term keeps the command disabled whenever no definition can be
	 * reached from the current selection.
	 */
	private static Value<Boolean> enabled(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
		Bean<XSessionTemplateNode> definitionNode = Expression.castBean(XSessionTemplateNode.class, selectedNode);
		Bean<SessionDefinition> definition = definitionNode.getBeanProperty(XSessionTemplateNode.DEFINITION);
		Value<Boolean> readOnly = definition.getProperty(SessionDefinition.READONLY);
		Value<Boolean> deleted = definition.getProperty(SessionDefinition.DELETED);
		return Expression.and(enabled, Expression.isNotNull(definition), Expression.not(readOnly), Expression.not(deleted));
	}
	
	public DeleteMySessionCommand(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
		super(enabled(selectedNode, enabled));
		this.selectedNode = selectedNode;
	}

	@Override
	public void executeImpl() {
		IdentifiableNode<?,?> node = selectedNode.getValue();
		IdentifiableNode<?,?> parent = (IdentifiableNode<?,?>) node.getParent();

		IdentifiableNode<?,?> newSelection = null;
		if(parent != null) {
			ObservableList<? extends IdentifiableNode> siblings = parent.getChildren();
			int index = siblings.indexOf(node);
			// Prefers the next sibling and falls back to the previous one: with 3 siblings, index
			// 1 gives 2 and index 2 (the last) gives 1, while a lone child gives -1 and leaves
			// newSelection null.
			int newIndex = (siblings.size()-1 > index ? index+1 : index-1);
			if(newIndex >= 0) newSelection = siblings.get(newIndex);
		}
		
		// The cast relies on the enabled condition, which only allows execution when the selection
		// leads to a definition.
		XSessionTemplateNode oldSelection = (XSessionTemplateNode) selectedNode.getValue();
		oldSelection.getDefinition().setDeleted(true);
		
		// Only update the selection if the definition is deleted synchronously.
		if(selectedNode.getValue() != oldSelection) selectedNode.setValue(newSelection);
	}
}
