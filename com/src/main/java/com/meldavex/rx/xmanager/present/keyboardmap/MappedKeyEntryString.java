/*
 * Derives the display text of a mapped key entry as a composite value that follows its argument
 * value, here the current selection.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;

public class MappedKeyEntryString extends ValueCompositor<String, MappedKeyEntry>
{
    public static Value<String> create(Value<MappedKeyEntry> arg)
    {
        return CompositeValue.create(new MappedKeyEntryString(arg));
    }

    private MappedKeyEntryString(Value<MappedKeyEntry> arg)
    {
        super(arg);
    }

    @Override
    public String getValue()
    {
        MappedKeyEntry msg = arg.getValue();
        // With no selection the argument is null and the result is null, not empty text; otherwise
        // it is the entry key's toString.
        return (msg!=null)? msg.getKey().toString() : null;
    }
}
