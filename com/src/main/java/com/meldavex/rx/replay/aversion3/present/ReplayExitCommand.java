/*
 * Extends the base exit command so the model shuts down its trace files before the base exit logic
 * runs, but only when the command is enabled.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.xmanager.present.app.ExitCommand;

public class ReplayExitCommand extends ExitCommand {
    private final ReplayAppModel model;

    public ReplayExitCommand(ReplayAppModel model, UserPromptManager userPromptManager) {
        super(model, userPromptManager);
        this.model = model;
    }

    @Override
    public Void execute() {
        // When disabled, the trace files are left alone, yet super.execute is still called.
        if (isEnabled()) {
            model.shutdownTraceFiles();
        }
        return super.execute();
    }
}
