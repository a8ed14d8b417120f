/*
 * Holds what the splash dialog shows and can do: a status label built from a string value and the
 * command that closes the dialog. The owning component supplies both, and the prompt manager is
 * handed to the dialog base class.
 */
package com.meldavex.rx.xmanager.present.app.splash;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Value;

/**
 * Splash window presentation
 *
 */
public class SplashPresentation extends AbstractDialogPresentation
{
    private final TextLabel statusLabel;

    private final Command<Void> closeCommand;

    public SplashPresentation(final UserPromptManager userPromptManager,
                              final Value<String> status,
                              final Command<Void> closeCommand)
    {
        super(userPromptManager);
        this.statusLabel = TextLabel.create(status);
        this.closeCommand = closeCommand;
    }

    public TextLabel getStatusLabel() 
    { 
        return statusLabel;
    }

    /**
     * Returned as Command<?> although the field is Command<Void>; it is the same object passed to
     * the constructor.
     */
    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }
}
