package com.meldavex.rx.xmanager.present.launchgroup.command;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplate;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;

/**
 * Command which starts the currently selected launch group.
 */
public class StartLaunchGroupTemplateNodeCommand extends AbstractStartLaunchGroupTemplateNodeCommand {
    private final UserPrompter prompter;

    /**
     * Construct a new command.
     *
     * @param selectedNode Value representing the selected node in the panel.
     * @param prompter UserPrompter to use for prompting the user.
     * @param enabled Value indicating whether or not the command is enabled.
     */
    public StartLaunchGroupTemplateNodeCommand(MutableBean<IdentifiableNode> selectedNode,
            UserPrompter prompter, Value<Boolean> enabled) {
        // Enablement is inherited: a template node must be selected.
        super(selectedNode, enabled);
        this.prompter = prompter;
    }

    @Override
    protected XSessionTask startLaunchGroup(LaunchGroupTemplate template) {
        // The prompter is passed through so starting the group can ask the user for input. The
        // returned task represents the launch work.
        return template.start(prompter);
    }
}
