/*
 * Wraps a string buffer value in a single text area component, created once with the constant true
 * expression as its second argument and returned unchanged by the getter, to show client output.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.presentation.component.TextArea;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;

public class ClientOutputPresentation
{
    private final TextArea outputComponent;

    public ClientOutputPresentation(Value<ObservableStringBuffer> terminal)
    {
        outputComponent = TextArea.create(terminal, Expression.TRUE);
    }

    public TextArea getOutputComponent()
    {
        return outputComponent;
    }
}
