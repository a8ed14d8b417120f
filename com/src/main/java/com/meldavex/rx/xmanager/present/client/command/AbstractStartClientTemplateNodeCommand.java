/*
 * Base for commands that start the X client described by the selected template node; each subclass
 * chooses where it starts by implementing startClient. The command is enabled only while the flag
 * is true and the selection, cast to XClientTemplateNode, is non-null. That rule is what lets
 * executeImpl cast the node with no check.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XClientTask;

public abstract class AbstractStartClientTemplateNodeCommand extends AbstractResultCommand<XClientTask> {
	private final MutableValue<IdentifiableNode> selectedNode;

	protected AbstractStartClientTemplateNodeCommand(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
		super(Expression.and(enabled, Expression.isNotNull(
				Expression.cast(XClientTemplateNode.class, selectedNode))));
		this.selectedNode = selectedNode;
	}

	@Override
	final protected XClientTask executeImpl() {
		// The selection is read when the command runs, not when it is built, so the template
		// started is the one selected at that moment.
		XClientTemplateNode templateNode = (XClientTemplateNode) selectedNode.getValue();
		return startClient(templateNode.getTemplate());
	}

	protected abstract XClientTask startClient(XClientTemplate template);
}
