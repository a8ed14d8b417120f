/*
 * Derived string value holding the message of the RXMsg in its argument, or null when that is
 * null. The constructor is private, so instances come from create, which wraps the compositor with
 * CompositeValue.create.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.messages.RXMsg;

/** Extracts a message string from an RXMsg in the argument. */
public class RXMsgString
    extends ValueCompositor<String, RXMsg>
{
    public static Value<String> create(Value<RXMsg> arg)
    {
        return CompositeValue.create(new RXMsgString(arg));
    }

    private RXMsgString(Value<RXMsg> arg)
    {
        super(arg);
    }

    @Override
    public String getValue()
    {
        final RXMsg msg = arg.getValue();
        // A null message yields null rather than an exception.
        return msg != null ? msg.getMessage() : null;
    }
}
