/*
 * Bundles what the tray dialog exposes: the application type and three commands, one to open the
 * main frame, one to close this tray dialog and one to exit. All four are fixed at construction
 * and returned unchanged by the getters.
 */
package com.meldavex.rx.xmanager.present.app.tray;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;

public class XManagerTrayPresentation extends AbstractDialogPresentation
{
    private final ApplicationType applicationType;
    /**
     * The wildcard accepts any command whose result is XManagerFramePresentation or a subtype of
     * it.
     */
    private final Command<? extends XManagerFramePresentation> openFrameCommand;
    private final Command<Void> closeCommand;
    private final Command<Void> exitCommand;

    public XManagerTrayPresentation(final ApplicationType applicationType,
                                    final Command<? extends XManagerFramePresentation> openFrameCommand,
                                    final Command<Void> closeCommand,
                                    final Command<Void> exitCommand)
    {
        // The base class gets a NullUserPromptManager instead of one supplied by the caller, so
        // this constructor takes no prompt manager.
        super(new NullUserPromptManager());
        this.applicationType = applicationType;
        this.openFrameCommand = openFrameCommand;
        this.closeCommand = closeCommand;
        this.exitCommand = exitCommand;
    }

    public ApplicationType getApplicationType()
    {
        return applicationType;
    }

    public Command<? extends XManagerFramePresentation> getOpenFrameCommand()
    {
        return openFrameCommand;
    }

    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }

    public Command<Void> getExitCommand() { return exitCommand; }
}
