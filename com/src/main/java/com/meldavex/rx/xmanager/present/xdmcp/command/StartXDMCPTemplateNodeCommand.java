package com.meldavex.rx.xmanager.present.xdmcp.command;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplate;

/**
 * Start an XDMCP session.
 */
public class StartXDMCPTemplateNodeCommand extends AbstractStartXDMCPTemplateNodeCommand {

    private final UserPrompter prompter;

    /**
     * Constructor.
     *
     * @param selectedNode the selected node.
     * @param prompter The user prompter.
     * @param enabled the command is enabled when this is true
     */
    public StartXDMCPTemplateNodeCommand(
        final MutableBean<IdentifiableNode> selectedNode,
        final UserPrompter prompter,
        final Value<Boolean> enabled) {

        // The enabled check and the template-node cast stay in the base class. This class only
        // decides how the template is started.
        super(selectedNode, enabled);
        this.prompter = prompter;
    }

    @Override
    protected XSessionTask startXDMCP(final XDMCPTemplate template) {
        // Every start is given the prompter supplied at construction.
        return template.start(prompter);
    }
}
