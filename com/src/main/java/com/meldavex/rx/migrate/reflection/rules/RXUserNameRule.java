package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.migrate.rules.DefaultStringRule;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RXUserNameRule<E extends RXUserNameRule> extends DefaultStringRule<E>
{

    /**
     * 
     * @param map The key/value mapping of Reflection configuration entries
     * @param element The element to which to set properties
     * @param elementProperty The property of element to set value to
     */
    public RXUserNameRule(
            @NotNull Map<String, String> map, @NotNull Object element,
            @Nullable String elementProperty)
    {
        // Reads line1 with "" as its default; the user name is that line's fourth field.
        super(map, "line1", element, elementProperty, "");
    }

    @Override
    public void convert()
    {
        super.convert();
        // This relies on the "" default so that a missing line1 still gives a value.
        assert value != null;
        String[] userPrompt = value.split(",");
        
        // If there aren't six fields, use an empty value.
        
        if (userPrompt.length < 6)
        {
            // For example, "a,b,login:,(joe),0,0" yields "(joe)"; the outer parentheses are kept
            // here.
            value = "";
        }
        else
        {
            value = userPrompt[3];
        }
    }
}
