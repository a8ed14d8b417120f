/*
 * Starts a session from the template behind the selected tree node, then selects the node for the
 * new session. The constructor derives the template value from the selection and hands it to the
 * parent command, so the parent's non-null check depends on the selection resolving to a template.
 * executeImpl delegates the start to the parent and adjusts the selection afterwards.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.JoinXSessionTask;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;

public class StartSessionTemplateNodeCommand extends StartSessionCommand {
	private final MutableValue<IdentifiableNode> selectedNode;

	/**
	 * Builds a template bean from the selected node by casting the node value to a template node
	 * and reading its TEMPLATE property.
	 */
	private static Bean<XSessionTemplate> getXSessionTemplate(Value<IdentifiableNode> node) {
		Bean<XSessionTemplateNode> templateNode = BeanHolder.create(XSessionTemplateNode.class, 
				Expression.cast(XSessionTemplateNode.class, node));
		return templateNode.getBeanProperty(XSessionTemplateNode.TEMPLATE);
	}
	
	public StartSessionTemplateNodeCommand(MutableValue<IdentifiableNode> selectedNode, UserPrompter prompter, Value<Boolean> enabled) {
		super(getXSessionTemplate(selectedNode), prompter, enabled);
		this.selectedNode = selectedNode;
	}

	@Override
	protected JoinXSessionTask executeImpl() {
		// Captured before super.executeImpl, so the lookup below searches under the node that was
		// selected when the command ran.
		XSessionTemplateNode templateNode = (XSessionTemplateNode) selectedNode.getValue();
		JoinXSessionTask task = super.executeImpl();
		
		// Select the new session's node beneath the template that started it, if present.
		IdentifiableNode node = templateNode.getDescendant(task.getSessionInstanceId());
		// If no descendant matches the new instance id, the selection stays unchanged.
		if(node != null) {
			selectedNode.setValue(node);
		}
		return task;
	}
}
