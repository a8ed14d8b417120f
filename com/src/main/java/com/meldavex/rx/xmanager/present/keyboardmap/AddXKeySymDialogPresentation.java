/*
 * Dialog presentation whose OK command appends the selected keysym to keysymList and then closes
 * the dialog, replacing the parent's store-into-value action.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class AddXKeySymDialogPresentation extends ChooseXKeySymDialogPresentation
{
    public AddXKeySymDialogPresentation( MutableList<XKeySym> keysymList, RXMsg actionMessage, MutableValue< XKeySym > value, TaskExecutors executors, Command< Void > closeCommand, Bean< KeyboardMapsPreferences > preferences )
    {
         super( value, actionMessage, executors, closeCommand, preferences);
        this.keysymList = keysymList;
    }

    private class OKCommand extends AbstractVoidCommand
    {
        private OKCommand()
        {
            // Enabled only while a keysym is selected, so a null is never added to the list.
            super( Expression.isNotNull( getXKeySym() ) );
        }

        protected void executeImpl()
        {
            keysymList.add( getXKeySym().getValue() );
            closeCommand.execute();
        }
    }

    /**
     * The parent constructor calls this before keysymList is assigned here. That works because the
     * command reads the list only when it executes.
     */
    protected AbstractVoidCommand createOKCommand()
    {
        return new OKCommand();
    }

    private final MutableList<XKeySym> keysymList;
}
