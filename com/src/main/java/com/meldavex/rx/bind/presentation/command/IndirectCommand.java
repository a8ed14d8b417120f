/*
 * A command that also exposes the command it currently delegates to.
 */
package com.meldavex.rx.bind.presentation.command;

public interface IndirectCommand<Type> extends Command<Type> {
    Command<Type> getCommand();
}
