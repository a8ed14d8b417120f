/*
 * Replaces both values in change-trace text with a fixed notice, so password contents stay out of
 * trace lines.
 */
package com.meldavex.rx.bind.presentation.value;

public abstract class AbstractPasswordValue
    extends AbstractValue<CharSequence>
    {

    @Override
    protected String traceString(CharSequence oldValue, CharSequence newValue)
        {
        return toString() + ": (password values omitted)";
        }

    }
