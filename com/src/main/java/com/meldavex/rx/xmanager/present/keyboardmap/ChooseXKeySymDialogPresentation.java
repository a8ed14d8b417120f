/*
 * Presents the keysym chooser panel as a dialog. The panel starts from the keysym currently in
 * value, and the OK command writes the selected keysym back into value and then runs the close
 * command. The OK command comes from the overridable createOKCommand, called once at the end of
 * the constructor, so subclasses can change what OK does while keeping the rest.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class ChooseXKeySymDialogPresentation extends ChooseXKeySymPanelPresentation implements DialogPresentation
{
    public ChooseXKeySymDialogPresentation( MutableValue< XKeySym > value, RXMsg actionMessage, TaskExecutors executors, Command< Void > closeCommand, Bean< KeyboardMapsPreferences > preferences )
    {
        // Only the current keysym is handed to the panel; value itself is updated only by OK.
        super(value.getValue(), actionMessage);
        userPromptManager = new UserPromptManagerImpl( executors );
        this.preferences = preferences;
        this.closeCommand = closeCommand;
        this.value = value;
        // Called last so the other fields here are set. An override in a subclass, though, runs
        // before that subclass's own constructor body assigns its fields.
        okCommand = createOKCommand();
    }

    private class OKCommand extends AbstractVoidCommand
    {
        private OKCommand()
        {
            // getXKeySym comes from the panel, whose constructor has already run; OK stays
            // disabled while it holds null.
            super( Expression.isNotNull( getXKeySym() ) );
        }

        protected void executeImpl()
        {
            value.setValue( getXKeySym().getValue() );
            closeCommand.execute();
        }
    }

    protected AbstractVoidCommand createOKCommand()
    {
        return new OKCommand();
    }

    public Command< ? > getCloseCommand()
    {
        return closeCommand;
    }

    public Command< Void > getOkCommand()
    {
        return okCommand;
    }

    public UserPromptManager getUserPromptManager()
    {
        return userPromptManager;
    }

    public Bean<KeyboardMapsPreferences> getPreferences()
    {
        return preferences;
    }

    public void dispose()
    {
    }

    protected final UserPromptManager userPromptManager;
    protected final Bean<KeyboardMapsPreferences> preferences;
    protected final Command< Void > closeCommand;
    protected final Command<Void> okCommand;
    protected final MutableValue< XKeySym > value;
}
