/*
 * Groups the new, delete, up and down commands behind a standard toolbar; only new has an open
 * argument type.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.presentation.command.Command;

public interface IStandardToolbarCommands
{
    Command<?> getNewCommand();

    Command<Void> getDeleteCommand();

    Command<Void> getUpCommand();

    Command<Void> getDownCommand();
}
