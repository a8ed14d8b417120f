/*
 * Starts an XDMCP session from the selected tree node when that node is an XDMCPTemplateNode. The
 * enable expression casts the selected node to XDMCPTemplateNode and requires the result to be
 * non-null, so executeImpl casts without checking. It passes the node's template to startXDMCP,
 * which subclasses implement, and returns the resulting XSessionTask.
 */
package com.meldavex.rx.xmanager.present.xdmcp.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplate;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;

/**
 * Start an XDMCP session.
 */
public abstract class AbstractStartXDMCPTemplateNodeCommand extends AbstractResultCommand<XSessionTask> {

    private final MutableValue<IdentifiableNode> selectedNode;

    /**
     * Constructor.
     *
     * @param selectedNode the selected node.
     * @param enabled the command is enabled when this is true
     */
    protected AbstractStartXDMCPTemplateNodeCommand(
        final MutableBean<IdentifiableNode> selectedNode,
        final Value<Boolean> enabled) {

        super(Expression.and(enabled,
            Expression.isNotNull(Expression.cast(XDMCPTemplateNode.class, selectedNode))));
        this.selectedNode = selectedNode;
    }

    @Override
    protected final XSessionTask executeImpl() {
        // The cast relies on the enable condition; if the selection has changed to another node
        // type, it throws ClassCastException.
        final XDMCPTemplateNode templateNode = (XDMCPTemplateNode) selectedNode.getValue();
        return startXDMCP(templateNode.getTemplate());
    }

    /** Invoked to start the XDMCP. */
    protected abstract XSessionTask startXDMCP(final XDMCPTemplate template);
}
