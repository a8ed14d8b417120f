/*
 * Runs the color-scheme editor inside a dialog. It reuses every binding that ColorPresentation
 * builds and gives the editor its own prompt manager, made from the given executors. Its close
 * command comes from whoever creates the dialog, so closing is wired from outside.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;

public class ColorDialogPresentation extends ColorPresentation implements DialogPresentation
{
    private final Command<Void> closeCommand;

    public ColorDialogPresentation(TaskExecutors executors, Command<Void> closeCommand, Bean<ColorSchemesModel> colorSchemesModel, Bean<ColorPreferences> preferences, Value<Boolean> enabled)
    {
        // A new UserPromptManagerImpl is made for each dialog presentation from the same
        // executors, so prompts raised by the editor go through this instance.
        super(executors, colorSchemesModel, preferences, new UserPromptManagerImpl(executors), enabled);
        this.closeCommand = closeCommand;
    }

    @Override
    public Command<Void> getCloseCommand()
    {
        return closeCommand;
    }

    /**
     * Does nothing, so disposing of the dialog releases nothing held by the superclass.
     */
    @Override
    public void dispose()
    {
    }
}
