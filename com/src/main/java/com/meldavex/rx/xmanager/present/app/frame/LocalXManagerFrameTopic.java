/*
 * Keeps the local model, prompt manager and exit command so that the frame presentation can be
 * built later through createPresentation. The base topic gets the embed flag, the tray-only and
 * execute-only switches, and the model's connection state. It reads that state through a bean
 * holder wrapped around the fixed model.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.present.app.XManagerFrameTopic;

public class LocalXManagerFrameTopic extends XManagerFrameTopic<LocalXManagerFramePresentation> {
    private final LocalXManagerModel model;
    private final UserPromptManager userPromptManager;
    private final Command<Void> exitCommand;

    public LocalXManagerFrameTopic(LocalXManagerModel model, UserPromptManager userPromptManager, Command<Void> exitCommand, Value<Boolean> allowEmbeddedPresentations, boolean isTrayOnly, boolean isExecuteOnly) {
        // The connection state is read through a fresh BeanHolder around the model passed in,
        // which never changes for this topic.
        super(
                allowEmbeddedPresentations, 
                isTrayOnly, 
                isExecuteOnly, 
                BeanHolder.create(model).getProperty(DomainLinkedAppModel.CONNECTION_STATE));
        this.model = model;
        this.userPromptManager = userPromptManager;
        this.exitCommand = exitCommand;
    }

    /**
     * Each call builds a new presentation over a new BeanHolder of the same model; the close
     * command comes from the base topic, while the exit command is the one given at construction.
     */
    @Override
    protected LocalXManagerFramePresentation createPresentation() {
        return new LocalXManagerFramePresentation(
            model.getApplicationType(),
            model.getExecutors(),
            userPromptManager,
            BeanHolder.create(model),
            getCloseCommand(),
            exitCommand,
            isExecuteOnly()
        );
    }
}
