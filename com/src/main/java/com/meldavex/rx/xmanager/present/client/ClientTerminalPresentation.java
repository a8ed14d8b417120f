/*
 * Binds a string buffer value to one text area, built once in the constructor with the constant
 * true expression as its second argument, and exposes that text area as the terminal view through
 * its getter.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.presentation.component.TextArea;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;

public class ClientTerminalPresentation
{
    private final TextArea terminalComponent;

    public ClientTerminalPresentation(Value<ObservableStringBuffer> terminal)
    {
        terminalComponent = TextArea.create(terminal, Expression.TRUE);
    }

    public TextArea getTerminalComponent()
    {
        return terminalComponent;
    }
}
