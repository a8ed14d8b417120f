/*
 * Turns the one supported hummingbird prompt list, "$|%|>|#|}", into a regular expression for the
 * target property, and turns any other value into null.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.migrate.rules.RequiredStringRule;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HumShellPromptRule <E extends HumShellPromptRule> extends RequiredStringRule<E>
{
    public HumShellPromptRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element, @Nullable String elementProperty)
    {
        super(map, key, element, elementProperty);
    }

    @Override
    public void convert()
    {
        super.convert();
        // The match is exact; the result matches "$", "#", "%" or ">" at the end of a line,
        // followed by optional spaces or tabs.
        if (value != null)
            if (value.equals("$|%|>|#|}"))
                value = "[\\$#%>][ \\t]*$";
            else
                value = null;
    }
}
