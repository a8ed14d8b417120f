package com.meldavex.rx.xmanager.present.launchgroup.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplate;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;

/**
 * Base class for commands which start a LaunchGroup.
 */
public abstract class AbstractStartLaunchGroupTemplateNodeCommand extends AbstractResultCommand<XSessionTask> {
    private final MutableValue<IdentifiableNode> selectedNode;

    /**
     * Construct a new command.
     * @param selectedNode Value representing the selected IdentifiableNode in the panel.
     * @param enabled Expression indicating whether or not the command is enabled.
     */
    protected AbstractStartLaunchGroupTemplateNodeCommand(MutableBean<IdentifiableNode> selectedNode, Value<Boolean> enabled) {
        // The command is enabled only while the caller's flag holds and the selected node casts to
        // a LaunchGroupTemplateNode; any other node type or no selection leaves it disabled.
        super(Expression.and(
                enabled,
                Expression.isNotNull(Expression.cast(
                        LaunchGroupTemplateNode.class,
                        selectedNode))));
        this.selectedNode = selectedNode;
    }

    @Override
    protected final XSessionTask executeImpl() {
        // This cast relies on the enablement condition; with no selection or another node type it
        // throws.
        final LaunchGroupTemplateNode templateNode = (LaunchGroupTemplateNode) selectedNode.getValue();
        return startLaunchGroup(templateNode.getTemplate());
    }

    /**
     * Called to start the Launch Group of the given template.
     * @param template Template for the Launch Group to be started.
     * @return An XSessionTask representing the work of launching the Launch Group.
     */
    protected abstract XSessionTask startLaunchGroup(LaunchGroupTemplate template);
}
