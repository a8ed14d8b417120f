/*
 * A value holding the current dialog presentation, with registration for lifecycle listeners and
 * the command that opens it.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Value;

public interface DialogComponent<Type> extends Value<Type> {
    void addDialogListener(DialogComponentListener<Type> listener);
    void removeDialogListener(DialogComponentListener<Type> listener);

    Command<Type> getOpenCommand();
}
