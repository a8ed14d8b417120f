/*
 * Reads the required FileName value and hands it, minus its last extension, to the element's
 * setName through RequiredStringRule. The static execute builds the rule and runs it in one step.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Names a migrated element after the file it came from: the FileName value without its
 * extension, so "xterm.xs" gives "xterm" and "Exceed.xcfg" gives "Exceed".
 */
public class MigratedFromExceedFileNameRule<E extends MigratedFromExceedFileNameRule> extends RequiredStringRule<E>
{
    public static void execute(@NotNull final Map<String, String> map, @NotNull final Object element) throws ValidationException
    {
        new MigratedFromExceedFileNameRule<>(map, element).execute();
    }

    public MigratedFromExceedFileNameRule(@NotNull final Map<String, String> map, @NotNull final Object element)
    {
        // The superclass gets the map key and the setter name; the value it reads is what
        // setProperty trims below.
        super(map, "FileName", element, "setName");
    }

    @Override
    public void setProperty() throws AssignmentException
    {
        // A null value sets nothing.
        if (value != null)
        {
            // Only the last extension goes: "a.b.xs" gives "a.b".
            final int dot = value.lastIndexOf('.');
            // dot > 0 keeps names with no dot, or with only a leading one such as ".xs",
            // unchanged. Trailing spaces are trimmed only when an extension was removed.
            if (dot > 0)
            {
                value = value.substring(0, dot).trim();
            }
            super.setProperty();
        }
    }
}
