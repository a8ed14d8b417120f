/*
 * Exposes a single sort command, taking no argument, for a presentation to offer.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.presentation.command.Command;

public interface ISortCommand
{
    Command<Void> getSortCommand();
}
